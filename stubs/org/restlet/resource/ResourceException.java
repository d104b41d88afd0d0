/*
 * Stand-in for Restlet's ResourceException (Restlet is not served by a registry here): a failed
 * call, with its HTTP status (1001 when the server could not be reached).
 */
package org.restlet.resource;

public class ResourceException extends RuntimeException {
    private final int status;

    public ResourceException(int status, String description) {
        super(status + " " + description);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
