/*
 * Pairs the concession settings held by BaseConcessionsResponse with a success flag from the
 * answer to a set concession request.
 */
package via.rider.frontend.response.concessions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.rider.concessions.ConcessionSetting;
import via.rider.frontend.response.BaseConcessionsResponse;

public class SetConcessionResponse extends BaseConcessionsResponse {
    /**
     * A boxed Boolean, so an absent success key gives null; unboxing it without a check throws
     * NullPointerException.
     */
    private final Boolean mSuccess;

    @JsonCreator
    public SetConcessionResponse(@JsonProperty("uuid") String uuid,
                                 @JsonProperty("concessions_settings") List<ConcessionSetting> concessionsSettings,
                                 @JsonProperty("success") Boolean success) {
        super(uuid, concessionsSettings);
        mSuccess = success;
    }

    @JsonProperty("success")
    public Boolean getSuccess() {
        return mSuccess;
    }
}
