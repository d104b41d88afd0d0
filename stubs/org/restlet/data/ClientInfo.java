/*
 * Stand-in for Restlet's ClientInfo (Restlet is not served by a registry here): what the client
 * tells the server about itself, here its accepted languages.
 */
package org.restlet.data;

import java.util.ArrayList;
import java.util.List;

public final class ClientInfo {
    private List<Preference<Language>> acceptedLanguages = new ArrayList<Preference<Language>>();

    public List<Preference<Language>> getAcceptedLanguages() {
        return acceptedLanguages;
    }

    public void setAcceptedLanguages(List<Preference<Language>> acceptedLanguages) {
        this.acceptedLanguages = acceptedLanguages;
    }
}
