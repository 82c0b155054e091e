/*
 * Holds the outcome of a verification request: a success flag, the AuthCredentials read from the
 * my_identity key and a web view state, all parsed by Jackson. The class also declares
 * Serializable itself.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.infra.frontend.entity.InfraWebVerificationState;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * Java serialization of this object succeeds only if the field types are serializable, and a
 * non-serializable superclass must offer a no-argument constructor.
 */
public class VerificationResponse extends BaseResponse implements Serializable {
    /**
     * A primitive, so a missing success key gives false under Jackson's defaults.
     */
    private final boolean mSuccess;
    /**
     * Read from the my_identity key despite the field's name; null when the server sends no
     * identity.
     */
    private final AuthCredentials mWhoAmI;
    private final InfraWebVerificationState mWebViewState;

    @JsonCreator
    public VerificationResponse(@JsonProperty("uuid") String uuid,
                                @JsonProperty("success") boolean success,
                                @JsonProperty("my_identity") AuthCredentials whoAmI,
                                @JsonProperty("web_view_state") InfraWebVerificationState webViewState) {
        super(uuid);
        mSuccess = success;
        mWhoAmI = whoAmI;
        mWebViewState = webViewState;
    }

    @JsonProperty("success")
    public boolean isSuccess() {
        return mSuccess;
    }

    @JsonProperty("my_identity")
    public AuthCredentials getWhoAmI() {
        return mWhoAmI;
    }

    @JsonProperty("web_view_state")
    public InfraWebVerificationState getWebViewState() {
        return mWebViewState;
    }
}
