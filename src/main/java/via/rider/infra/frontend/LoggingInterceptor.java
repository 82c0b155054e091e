/*
 * OkHttp interceptor that logs each request's body, times the call to chain.proceed, and peeks at
 * the response so its body stays readable for the caller. Both bodies go through format, which
 * parses JSON, masks listed keys at any depth through hideValues, and pretty-prints unless the
 * config excludes the URL. Text that fails to parse is logged raw.
 */
package via.rider.infra.frontend;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.Response;
import okio.Buffer;
import via.rider.infra.logging.ViaLogger;

/**
 * Logs each request and its response (method, URL, status, time and JSON bodies) through
 * {@link ViaLogger}, masking the values the {@link LoggingInterceptorConfig} names.
 */
class LoggingInterceptor implements Interceptor {

    private static final ViaLogger logger = ViaLogger.getLogger(LoggingInterceptor.class);
    /**
     * 256 KiB, that is 262,144 bytes; larger responses are logged as a size note only.
     */
    private static final long MAX_BODY_BYTES = 256 * 1024;
    /**
     * Replaces the whole value, whatever its JSON type, including objects and arrays.
     */
    private static final String HIDDEN = "***";

    private final LoggingInterceptorConfig config;
    private final ObjectMapper mapper = new ObjectMapper();

    LoggingInterceptor(LoggingInterceptorConfig config) {
        this.config = config;
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        String url = request.url().toString();
        // Computed once, so the request and its response print in the same style.
        boolean beautify = config.shouldBeautify(url, request.url().encodedPath());

        String requestBody = null;
        RequestBody body = request.body();
        if (body != null) {
            Buffer buffer = new Buffer();
            // The copy in buffer is what gets logged; the request object itself passes to
            // chain.proceed unchanged.
            body.writeTo(buffer);
            requestBody = buffer.readUtf8();
        }
        logger.debug("--> " + request.method() + " " + url + (requestBody != null ? "\n" + format(requestBody, beautify) : ""));

        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            logger.debug("<-- HTTP FAILED " + url + ": " + e);
            throw e;
        }
        // Integer division truncates; for example, 1,999,999 ns logs as 1ms.
        long tookMs = (System.nanoTime() - start) / 1_000_000L;
        // peekBody copies up to the limit without consuming the response. Asking for one byte over
        // the cap makes contentLength exceed it only when the body is larger: a 262,144-byte body
        // is logged, a 262,145-byte one is not.
        ResponseBody peeked = response.body() != null ? response.peekBody(MAX_BODY_BYTES + 1) : null;
        String responseBody = peeked == null ? null
                : peeked.contentLength() > MAX_BODY_BYTES ? "(body over " + MAX_BODY_BYTES + " bytes not logged)" : peeked.string();
        logger.debug("<-- " + response.code() + " " + url + " (" + tookMs + "ms)"
                + (responseBody != null && !responseBody.isEmpty() ? "\n" + format(responseBody, beautify) : ""));
        return response;
    }

    private String format(String text, boolean beautify) {
        try {
            JsonNode node = mapper.readTree(text);
            // With no tree to mask, the text is logged unchanged.
            if (node == null) {
                return text;
            }
            // Masking changes only the parsed tree, never the real request or response.
            hideValues(node);
            return beautify ? mapper.writerWithDefaultPrettyPrinter().writeValueAsString(node) : mapper.writeValueAsString(node);
        } catch (IOException e) {
            // not JSON: logged as it is
            return text;
        }
    }

    private void hideValues(JsonNode node) {
        if (node instanceof ObjectNode) {
            ObjectNode objectNode = (ObjectNode) node;
            Iterator<Map.Entry<String, JsonNode>> fields = objectNode.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> field = fields.next();
                // Keys match by exact name at any depth. With "token" listed, {"a":{"token":"x"}}
                // logs as {"a":{"token":"***"}}, and a masked value is not descended into.
                if (config.getValuesToHide().contains(field.getKey())) {
                    field.setValue(objectNode.textNode(HIDDEN));
                } else {
                    hideValues(field.getValue());
                }
            }
        } else if (node instanceof ArrayNode) {
            // Objects inside arrays are masked too; scalar nodes end the recursion.
            for (JsonNode child : node) {
                hideValues(child);
            }
        }
    }
}
