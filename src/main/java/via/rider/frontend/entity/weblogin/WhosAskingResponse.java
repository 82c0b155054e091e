/*
 * Jackson data holder whose only field, mapped from the "whos_asking" JSON key, carries the
 * requester's AuthCredentials. The @JsonCreator constructor sets it once, and it is only read
 * afterwards. A null value is left out when written.
 */
package via.rider.frontend.entity.weblogin;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.AuthCredentials;

public class WhosAskingResponse {

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("whos_asking")
    private AuthCredentials mWhosAsking;

    @JsonCreator
    public WhosAskingResponse(@JsonProperty("whos_asking") AuthCredentials whosAsking) {
        mWhosAsking = whosAsking;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("whos_asking")
    public AuthCredentials getWhosAsking() {
        return mWhosAsking;
    }
}
