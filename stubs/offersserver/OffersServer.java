/*
 * Stand-in for the offer server, which cannot be had: answers GET /offers/offersfeed with the
 * offers of a data file (offersdata.json) that suit the caller's store (x-crystal-storetype), and
 * the caller's country (x-crystal-countrycode, else the file's default), and serves the offers'
 * images from images/. Its conversion tracker, named to the app in the feed's conversionServerUrl,
 * answers GET /ConversionTracker/startEvent?network=&offerId= with a new event id and keeps the
 * events it started. Point the app at it with the system property offers.server.
 */
package offersserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class OffersServer implements HttpHandler {
    private final ObjectMapper mapper = new ObjectMapper();
    private final File directory;
    private final HttpServer server;
    private final List<String> conversionEvents = new ArrayList<String>();

    public OffersServer(File directory, int port) throws IOException {
        this.directory = directory;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    /** The events started on the conversion tracker, as "network offerId". */
    public synchronized List<String> getConversionEvents() {
        return new ArrayList<String>(conversionEvents);
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File image = new File(directory, path);
        if (path.equals("/offers/offersfeed") && exchange.getRequestHeaders().getFirst("x-crystal-storetype") != null) {
            send(exchange, 200, "application/json", offersFeed(exchange).getBytes("UTF-8"));
        } else if (path.equals("/ConversionTracker/startEvent") && exchange.getRequestURI().getQuery() != null) {
            send(exchange, 200, "application/json", startEvent(exchange.getRequestURI().getQuery()).getBytes("UTF-8"));
        } else if (path.startsWith("/images/") && !path.contains("..") && image.isFile()) {
            send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
        }
    }

    private synchronized String startEvent(String query) {
        String network = null, offerId = null;
        for (String parameter : query.split("&")) {
            String[] pair = parameter.split("=", 2);
            if (pair[0].equals("network")) network = pair[1];
            if (pair[0].equals("offerId")) offerId = pair[1];
        }
        conversionEvents.add(network + " " + offerId);
        ObjectNode answer = mapper.createObjectNode();
        answer.put("eventId", network + "-" + offerId + "-" + conversionEvents.size());
        return answer.toString();
    }

    private String offersFeed(HttpExchange exchange) throws IOException {
        JsonNode source = mapper.readTree(new File(directory, "offersdata.json"));
        String store = exchange.getRequestHeaders().getFirst("x-crystal-storetype");
        String country = exchange.getRequestHeaders().getFirst("x-crystal-countrycode");
        ObjectNode config = (ObjectNode) source.get("offerConfig");
        config.put("conversionServerUrl", getUrl() + "/ConversionTracker/");
        config.put("countryCode", country != null ? country : source.get("defaultCountry").getTextValue());
        ArrayNode offers = mapper.createArrayNode();
        for (JsonNode offer : source.get("offers")) {
            for (JsonNode offerStore : offer.get("stores")) {
                if (offerStore.getTextValue().equals(store)) {
                    ((ObjectNode) offer).put("image", getUrl() + offer.get("image").getTextValue());
                    offers.add(offer);
                }
            }
        }
        ObjectNode data = mapper.createObjectNode();
        data.put("offerConfig", config);
        data.put("offers", offers);
        ObjectNode container = mapper.createObjectNode();
        container.put("data", data);
        return container.toString();
    }

    private void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Runs the server: OffersServer port [directory]. */
    public static void main(String[] args) throws IOException {
        OffersServer server = new OffersServer(new File(args.length > 1 ? args[1] : "stubs/offersserver"), Integer.parseInt(args[0]));
        System.out.println("offers.server=" + server.getUrl());
    }
}
