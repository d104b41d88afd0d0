/*
 * Stand-in for Restlet's Preference (Restlet is not served by a registry here): a preferred
 * metadata value.
 */
package org.restlet.data;

public final class Preference<T> {
    private final T metadata;

    public Preference(T metadata) {
        this.metadata = metadata;
    }

    public T getMetadata() {
        return metadata;
    }
}
