/*
 * Stand-in for the terms server, which cannot be had: answers
 * getLatest/{country}/{versionAccepted}/{sdk}/{appId}/{platform}/{preCoppa}/{complianceVersion}/{compliance}
 * with the terms configuration of the caller's country from a data file (termsconfig.json).
 * Point the app at it with the system property terms.server.
 */
package termsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public final class TermsServer implements HttpHandler {
    private final ObjectMapper mapper = new ObjectMapper();
    private final JsonNode data;
    private final HttpServer server;

    public TermsServer(File dataFile, int port) throws IOException {
        data = mapper.readTree(dataFile);
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/getLatest/", this);
        server.start();
    }

    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] segments = exchange.getRequestURI().getPath().split("/");
        String body;
        int status = 200;
        if (segments.length != 10 || !data.path("compliance").has(segments[9])) {
            status = 404;
            body = "{\"error\":\"unknown request\"}";
        } else {
            String country = data.path("countries").has(segments[2]) ? segments[2] : data.path("defaultCountry").getTextValue();
            ObjectNode config = (ObjectNode) mapper.readTree(data.path("countries").path(country).toString());
            config.put("countryCode", country);
            int accepted = Integer.parseInt(segments[3]);
            config.put("requiresReaccept", accepted > 0 && accepted < config.path("version").getIntValue());
            String language = exchange.getRequestHeaders().getFirst("Accept-Language");
            for (String document : new String[] {"termsOfService", "privacyPolicy", "eula"}) {
                config.put(document, config.path(document).getTextValue().replace("{language}", language == null ? "en" : language));
            }
            body = config.toString();
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Runs the server: TermsServer port [data file]. */
    public static void main(String[] args) throws IOException {
        TermsServer server = new TermsServer(new File(args.length > 1 ? args[1] : "stubs/termsserver/termsconfig.json"), Integer.parseInt(args[0]));
        System.out.println("terms.server=" + server.getUrl());
    }
}
