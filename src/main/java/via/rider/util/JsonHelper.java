package via.rider.util;

import org.json.JSONObject;

/**
 * Builds JSON objects handed to SDKs that are configured with one.
 */
public class JsonHelper {

    /**
     * A new, empty JSON object for the caller to fill.
     */
    public static JSONObject createJsonObject() {
        return new JSONObject();
    }
}
