/*
 * Holds a client token, a session id and a free-form string map for JSON, each stored as received
 * and returned unchanged by its getter.
 */
package via.rider.frontend.entity.payment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Map;

public class PaymentClientData implements Serializable {
    private final String mClientToken;
    private final String mSessionId;
    /**
     * Entries are whatever keys the server sends; a missing extra_data leaves this null rather
     * than an empty map, and the getter returns the stored map itself.
     */
    private final Map<String, String> mExtraData;

    @JsonCreator
    public PaymentClientData(@JsonProperty("client_token") String clientToken,
                             @JsonProperty("session_id") String sessionId,
                             @JsonProperty("extra_data") Map<String, String> extraData) {
        mClientToken = clientToken;
        mSessionId = sessionId;
        mExtraData = extraData;
    }

    @JsonProperty("client_token")
    public String getClientToken() {
        return mClientToken;
    }

    @JsonProperty("session_id")
    public String getSessionId() {
        return mSessionId;
    }

    @JsonProperty("extra_data")
    public Map<String, String> getExtraData() {
        return mExtraData;
    }
}
