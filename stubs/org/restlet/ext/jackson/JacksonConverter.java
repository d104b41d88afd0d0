/*
 * Stand-in for Restlet's Jackson converter (Restlet is not served by a registry here): turns a
 * JSON body into an object with Jackson.
 */
package org.restlet.ext.jackson;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;

public class JacksonConverter {
    private final ObjectMapper mapper = new ObjectMapper();

    public <T> T toObject(String json, Class<T> target) throws IOException {
        return mapper.readValue(json, target);
    }
}
