/*
 * Stand-in for Restlet's Engine (Restlet is not served by a registry here): the registered
 * client connectors and converters that ClientResource uses.
 */
package org.restlet.engine;

import org.restlet.ext.httpclient.HttpClientHelper;
import org.restlet.ext.jackson.JacksonConverter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Engine {
    private static final Engine instance = new Engine();

    private final List<HttpClientHelper> registeredClients = new CopyOnWriteArrayList<HttpClientHelper>();
    private final List<JacksonConverter> registeredConverters = new CopyOnWriteArrayList<JacksonConverter>();

    public static Engine getInstance() {
        return instance;
    }

    public List<HttpClientHelper> getRegisteredClients() {
        return registeredClients;
    }

    public List<JacksonConverter> getRegisteredConverters() {
        return registeredConverters;
    }
}
