/*
 * Stand-in for Restlet's ClientResource (Restlet is not served by a registry here): a resource
 * URI built from segments, fetched with the registered client and converted with the registered
 * converter.
 */
package org.restlet.resource;

import org.restlet.data.ClientInfo;
import org.restlet.engine.Engine;
import org.restlet.ext.jackson.JacksonConverter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ClientResource {
    private final StringBuilder uri;
    private final ClientInfo clientInfo = new ClientInfo();

    public ClientResource(String uri) {
        this.uri = new StringBuilder(uri);
    }

    public void addSegment(String segment) {
        try {
            if (uri.charAt(uri.length() - 1) != '/') {
                uri.append('/');
            }
            uri.append(URLEncoder.encode(String.valueOf(segment), "UTF-8").replace("+", "%20"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    public <T> T get(Class<T> target) {
        if (Engine.getInstance().getRegisteredClients().isEmpty()) {
            throw new ResourceException(1002, "No client connector registered");
        }
        // Only the first registered client is taken, whatever the URI's protocol, unlike Restlet,
        // which picks a connector that supports it.
        String body = Engine.getInstance().getRegisteredClients().get(0)
                .get(uri.toString(), clientInfo.getAcceptedLanguages());
        for (JacksonConverter converter : Engine.getInstance().getRegisteredConverters()) {
            try {
                return converter.toObject(body, target);
            } catch (IOException e) {
                throw new ResourceException(1003, "Unreadable body: " + e.getMessage());
            }
        }
        return null;
    }
}
