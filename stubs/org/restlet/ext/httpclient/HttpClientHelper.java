/*
 * Stand-in for Restlet's HTTP client connector (Restlet is not served by a registry here): sends
 * a GET with HttpURLConnection and returns the body.
 */
package org.restlet.ext.httpclient;

import org.restlet.data.Language;
import org.restlet.data.Preference;
import org.restlet.resource.ResourceException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class HttpClientHelper {

    /**
     * The client argument is ignored in this stub, unlike Restlet, whose helper keeps the Client
     * connector it is built for.
     */
    public HttpClientHelper(Object client) {
    }

    public String get(String uri, List<Preference<Language>> acceptedLanguages) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
            StringBuilder languages = new StringBuilder();
            for (Preference<Language> preference : acceptedLanguages) {
                languages.append(languages.length() == 0 ? "" : ",").append(preference.getMetadata().getName());
            }
            if (languages.length() > 0) {
                connection.setRequestProperty("Accept-Language", languages.toString());
            }
            connection.setRequestProperty("Accept", "application/json");
            int status = connection.getResponseCode();
            if (status >= 400) {
                throw new ResourceException(status, connection.getResponseMessage());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (IOException e) {
            throw new ResourceException(1001, e.toString());
        }
    }
}
