/*
 * Answers Google Maps and Roads web service paths from the fixed list in Addresses. It is bound to
 * the loopback address, and each GET request is dispatched on its path ending, then answered in
 * that service's JSON shape. Where Google would route, snap or search for real, this server works
 * only from the known addresses and the points it is sent.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the Google web services GoogleApi.java names (maps.googleapis.com and
 * roads.googleapis.com): geocode and reverse geocode, place autocomplete and details, walking
 * directions, snap to roads and Street View metadata. Bound to the loopback address on the port it is given,
 * it answers GET requests on the services' own paths, in their JSON formats, from the small
 * address list it ships (Addresses): geocoding finds the address matching the text or nearest the
 * point, autocomplete matches the typed text, and directions and snap to roads return a path
 * between the points sent.
 * <p>
 * Run: {@code java -cp <class path> server.GoogleServer <port>}.
 */
public final class GoogleServer {

    /** Street View has a picture within this distance of a known address. */
    private static final double STREET_VIEW_RADIUS_METERS = 100;
    private static final double WALKING_METERS_PER_SECOND = 1.3;

    private final HttpServer http;

    private GoogleServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        // each exchange on a thread of its own: one slow connection doesn't hold up the app's other requests
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
    }

    /** Starts the server on the loopback address; port 0 takes a free one (see getPort). */
    public static GoogleServer start(int port) throws IOException {
        GoogleServer server = new GoogleServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        GoogleServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Google web services stand-in on " + server.getBaseUrl());
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://" + http.getAddress().getHostString() + ":" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            // No key parameter is read, so a request without an API key is still answered; Google
            // denies such requests with REQUEST_DENIED.
            Map<String, String> query = Json.query(exchange);
            Object answer;
            if (path.endsWith("/geocode/json")) {
                answer = query.containsKey("latlng") ? reverseGeocode(query.get("latlng")) : geocode(query.get("address"));
            } else if (path.endsWith("/place/autocomplete/json")) {
                answer = autocomplete(query.get("input"));
            } else if (path.endsWith("/place/details/json")) {
                answer = placeDetails(query.get("placeid"));
            } else if (path.endsWith("/directions/json")) {
                answer = directions(query.get("origin"), query.get("destination"));
            } else if (path.endsWith("/snapToRoads")) {
                answer = snapToRoads(query.get("path"), Boolean.parseBoolean(query.get("interpolate")));
            } else if (path.endsWith("/streetview/metadata")) {
                answer = streetViewMetadata(query.get("location"));
            } else {
                Json.send(exchange, 404, Json.obj("status", "NOT_FOUND", "error_message", "No such service: " + path));
                return;
            }
            Json.send(exchange, 200, answer);
        } catch (IllegalArgumentException e) {
            Json.send(exchange, 200, Json.obj("status", "INVALID_REQUEST", "error_message", e.getMessage()));
        } finally {
            exchange.close();
        }
    }

    /** A "lat,lng" pair, or the description of a known address. */
    private static double[] point(String text) {
        if (text == null || text.isEmpty()) throw new IllegalArgumentException("A location is needed");
        String[] parts = text.split(",");
        if (parts.length == 2) {
            try {
                return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
            } catch (NumberFormatException ignored) {
                // not coordinates: look the text up below
            }
        }
        List<Addresses.Address> matches = Addresses.matching(text);
        if (matches.isEmpty()) throw new IllegalArgumentException("Unknown location: " + text);
        return matches.get(0).point;
    }

    private static Map<String, Object> location(double[] point) {
        return Json.obj("lat", point[0], "lng", point[1], "latitude", point[0], "longitude", point[1]);
    }

    private static Map<String, Object> component(String name, String... types) {
        return Json.obj("long_name", name, "short_name", name, "types", List.of(types));
    }

    private static Map<String, Object> geocoded(Addresses.Address address) {
        return Json.obj("formatted_address", address.description(),
                "address_components", List.of(
                        component(address.number, "street_number"),
                        component(address.street, "route"),
                        component(Addresses.CITY_NAME, "locality", "political"),
                        component(address.postcode, "postal_code"),
                        component(Addresses.COUNTRY, "country", "political")),
                "geometry", Json.obj("location", location(address.point), "location_type", "ROOFTOP"),
                "place_id", address.placeId,
                "types", List.of("street_address"));
    }

    private static Map<String, Object> results(String key, List<?> results) {
        return Json.obj("status", results.isEmpty() ? "ZERO_RESULTS" : "OK", key, results);
    }

    private Object geocode(String address) {
        List<Map<String, Object>> results = new ArrayList<>();
        for (Addresses.Address match : Addresses.matching(address)) results.add(geocoded(match));
        return results("results", results);
    }

    private Object reverseGeocode(String latLng) {
        // This always returns exactly one result, the nearest known address, however far the point
        // is from it; Google returns ZERO_RESULTS when nothing is found there.
        return results("results", List.of(geocoded(Addresses.nearest(point(latLng)))));
    }

    private Object autocomplete(String input) {
        List<Map<String, Object>> predictions = new ArrayList<>();
        for (Addresses.Address match : Addresses.matching(input)) {
            predictions.add(Json.obj("description", match.description(), "place_id", match.placeId,
                    "structured_formatting", Json.obj("main_text", match.shortDescription(),
                            "secondary_text", Addresses.CITY_NAME + ", " + Addresses.COUNTRY),
                    "types", List.of("street_address")));
        }
        return results("predictions", predictions);
    }

    private Object placeDetails(String placeId) {
        Addresses.Address address = Addresses.byPlaceId(placeId);
        if (address == null) return Json.obj("status", "NOT_FOUND");
        return Json.obj("status", "OK", "result", Json.obj("name", address.shortDescription(), "place_id", address.placeId,
                "geometry", Json.obj("location", location(address.point))));
    }

    private Object directions(String originText, String destinationText) {
        // The mode parameter is ignored, and the reply is always one walking route with one leg
        // and one step; Google's Directions API drives by default and follows the mode asked for.
        double[] origin = point(originText);
        double[] destination = point(destinationText);
        List<double[]> path = Json.path(origin, destination);
        long meters = Math.round(Json.distanceMeters(origin, destination));
        long seconds = Math.round(meters / WALKING_METERS_PER_SECOND);
        Map<String, Object> distance = Json.obj("value", meters, "text", meters >= 1000
                ? String.format(Locale.US, "%.1f km", meters / 1000.0) : meters + " m");
        Map<String, Object> duration = Json.obj("value", seconds, "text", Math.max(1, Math.round(seconds / 60.0)) + " mins");
        Map<String, Object> polyline = Json.obj("points", encodePolyline(path));
        Map<String, Object> step = Json.obj("start_location", location(origin), "end_location", location(destination),
                "distance", distance, "duration", duration, "polyline", polyline, "travel_mode", "WALKING",
                "html_instructions", "Walk to " + Addresses.nearest(destination).shortDescription());
        Map<String, Object> leg = Json.obj("start_location", location(origin), "end_location", location(destination),
                "start_address", Addresses.nearest(origin).description(), "end_address", Addresses.nearest(destination).description(),
                "distance", distance, "duration", duration, "steps", List.of(step));
        return Json.obj("status", "OK", "routes", List.of(Json.obj("summary", Addresses.nearest(destination).street,
                "legs", List.of(leg), "overview_polyline", polyline)));
    }

    /** The points sent, each kept with its index; with interpolate, the path between them is filled in. */
    private Object snapToRoads(String pathText, boolean interpolate) {
        if (pathText == null || pathText.isEmpty()) throw new IllegalArgumentException("A path is needed");
        String[] parts = pathText.split("\\|");
        List<double[]> sent = new ArrayList<>();
        // Each point may also be address text, which Google's Roads API does not accept. The
        // points come back at the coordinates sent and are not moved onto a road.
        for (String part : parts) sent.add(point(part));
        List<Map<String, Object>> snapped = new ArrayList<>();
        for (int i = 0; i < sent.size(); i++) {
            snapped.add(Json.obj("location", location(sent.get(i)), "originalIndex", i,
                    "placeId", Addresses.nearest(sent.get(i)).placeId));
            if (interpolate && i + 1 < sent.size()) {
                List<double[]> between = Json.path(sent.get(i), sent.get(i + 1));
                for (int j = 1; j < between.size() - 1; j++) {
                    snapped.add(Json.obj("location", location(between.get(j)),
                            "placeId", Addresses.nearest(between.get(j)).placeId));
                }
            }
        }
        return Json.obj("snappedPoints", snapped);
    }

    private Object streetViewMetadata(String locationText) {
        double[] point = point(locationText);
        Addresses.Address near = Addresses.nearest(point);
        if (Json.distanceMeters(point, near.point) > STREET_VIEW_RADIUS_METERS) {
            return Json.obj("status", "ZERO_RESULTS");
        }
        return Json.obj("status", "OK", "location", Json.obj("lat", near.point[0], "lng", near.point[1]),
                "pano_id", "pano-" + near.placeId);
    }

    /** Google's encoded polyline format: zig-zag deltas of 1e-5 degrees in 5-bit chunks. */
    static String encodePolyline(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5);
            long lng = Math.round(point[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long value, StringBuilder out) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }
}
