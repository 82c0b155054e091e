/*
 * Returns the user's credentials as JSON to JavaScript, but only when the source reports its url
 * as allowed and credentials are present. In every other case, including a serialization failure,
 * it returns an empty JSON object.
 */
package via.rider.webview;

import android.webkit.JavascriptInterface;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import via.rider.infra.utils.Optional;

/**
 * Bridge between webview and JavaScript functions
 */

public final class WhosAskingBridge {
    @JavascriptInterface
    public static String getWhosAsking(final WhosAskingInterface source) {
        WhosAskingInterface.LOGGER.debug("JavascriptInterface getWhosAsking start");
        // This empty object is the reply for a denied url, missing credentials or a failed
        // serialization.
        String result = "{}";
        if (source.isAllowedJavaScriptUrl()) {
            // Presence is tested by comparing with Optional.empty(), and the credentials are
            // fetched again for serialization.
            if (!source.getCredentialslRepository().getCredentials().equals(Optional.empty())) {
                final ObjectMapper mapper1 = new ObjectMapper();
                mapper1.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    // the serialized credentials are not written to the log
                    WhosAskingInterface.LOGGER.debug("JavascriptInterface getWhosAsking serializing credentials");
                    result = mapper1.writeValueAsString(source.getCredentialslRepository().getCredentials().get());
                } catch (JsonProcessingException ex) {
                    // The exception is logged and the empty object is returned.
                    WhosAskingInterface.LOGGER.error("JavascriptInterface getWhosAsking exception", ex);
                }
            }
        }
        return result;
    }
}
