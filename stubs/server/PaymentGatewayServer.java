package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the payment gateway (Braintree's client API, as the Braintree Android SDK 3.x calls it), a billing
 * service, so only a plain one. Bound to the loopback address on the port it is given, it answers the SDK's two
 * calls for a card: the configuration (GET {@code merchants/<id>/client_api/v1/configuration}, the URL the client
 * token names) and the card's tokenization (POST {@code merchants/<id>/client_api/v1/payment_methods/credit_cards}),
 * with a nonce made from the card: {@code tokencc_<type>_<last four digits>_<n>}, so the ride server that gets
 * the nonce knows the card's type and last four digits (cardOf). The ride server stand-in hands out the client
 * token (clientToken) for this server's address.
 * <p>
 * Run: {@code java -cp <class path> server.PaymentGatewayServer <port>}.
 */
public final class PaymentGatewayServer {

    private final HttpServer http;
    /** Nonces handed out so far; each nonce ends in its number. */
    private final AtomicLong nonces = new AtomicLong();

    private PaymentGatewayServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts the server on the loopback address; port 0 takes a free one (see getBaseUrl). */
    public static PaymentGatewayServer start(int port) throws IOException {
        PaymentGatewayServer server = new PaymentGatewayServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        PaymentGatewayServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Payment gateway stand-in on " + server.getBaseUrl());
    }

    public String getBaseUrl() {
        return "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * A client token for a merchant's customer, as the gateway at {@code gatewayUrl} issues it: base64 of the JSON
     * that names the configuration's URL and the fingerprint the SDK sends with each call.
     */
    static String clientToken(String gatewayUrl, String merchantId, long customerId) {
        try {
            byte[] json = Json.MAPPER.writeValueAsBytes(Json.obj(
                    "configUrl", gatewayUrl + "merchants/" + merchantId + "/client_api/v1/configuration",
                    "authorizationFingerprint", "customer_id=" + customerId));
            return Base64.getEncoder().encodeToString(json);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The type and last four digits of the card a nonce of this gateway stands for; null for another nonce. */
    static String[] cardOf(String nonce) {
        String[] parts = nonce == null ? new String[0] : nonce.split("_");
        return parts.length == 4 && "tokencc".equals(parts[0]) ? new String[]{parts[1], parts[2]} : null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            int api = path.indexOf("/client_api");
            if (!path.startsWith("/merchants/") || api < 0) {
                Json.send(exchange, 404, Json.obj("error", Json.obj("message", "No such path: " + path)));
                return;
            }
            String clientApiUrl = getBaseUrl() + path.substring(1, api) + "/client_api";
            if (path.endsWith("/v1/configuration")) {
                Json.send(exchange, 200, Json.obj("clientApiUrl", clientApiUrl, "environment", "development",
                        "merchantId", path.substring("/merchants/".length(), api)));
            } else if (path.endsWith("/v1/payment_methods/credit_cards")) {
                Json.send(exchange, 201, tokenize(Json.read(exchange.getRequestBody())));
            } else {
                Json.send(exchange, 404, Json.obj("error", Json.obj("message", "No such path: " + path)));
            }
        } finally {
            exchange.close();
        }
    }

    /** The nonce of the card sent, in the answer's shape the SDK reads (CardNonce). */
    private Object tokenize(JsonNode body) {
        String number = String.valueOf(Json.text(body, "number")).replaceAll("[^0-9]", "");
        String lastFour = number.substring(Math.max(0, number.length() - 4));
        String lastTwo = lastFour.substring(Math.max(0, lastFour.length() - 2));
        String type = typeOf(number);
        return Json.obj("creditCards", List.of(Json.obj(
                "nonce", "tokencc_" + type + "_" + lastFour + "_" + nonces.incrementAndGet(),
                "description", "ending in " + lastTwo, "type", "CreditCard",
                "details", Json.obj("cardType", type, "lastTwo", lastTwo, "lastFour", lastFour))));
    }

    /** The card's type from its number's prefix (the IIN ranges of visa, amex, mastercard and discover). */
    private static String typeOf(String number) {
        if (number.startsWith("4")) return "visa";
        if (number.startsWith("34") || number.startsWith("37")) return "amex";
        int prefix2 = number.length() >= 2 ? Integer.parseInt(number.substring(0, 2)) : 0;
        int prefix4 = number.length() >= 4 ? Integer.parseInt(number.substring(0, 4)) : 0;
        if ((prefix2 >= 51 && prefix2 <= 55) || (prefix4 >= 2221 && prefix4 <= 2720)) return "mastercard";
        if (prefix2 == 65 || prefix4 == 6011) return "discover";
        return "unknown";
    }
}
