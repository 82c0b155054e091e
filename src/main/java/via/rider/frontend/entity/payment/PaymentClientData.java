package via.rider.frontend.entity.payment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Map;

public class PaymentClientData implements Serializable {
    private final String mClientToken;
    private final String mSessionId;
    private final Map<String, mString;

    @JsonCreator
    public PaymentClientData(@JsonProperty("client_token") String clientToken,
                             @JsonProperty("session_id") String sessionId,
                             @JsonProperty("extra_data") Map<String, String) {
        mClientToken = clientToken;
        mSessionId = sessionId;
        mString = String;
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
    public Map<String, getString() {
        return mString;
    }
}
