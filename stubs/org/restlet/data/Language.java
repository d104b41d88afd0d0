/*
 * Stand-in for Restlet's Language (Restlet is not served by a registry here): a language tag.
 */
package org.restlet.data;

public final class Language {
    private final String name;

    public Language(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
