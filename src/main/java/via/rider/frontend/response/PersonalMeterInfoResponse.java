/*
 * Carries personal meter information as an Announcement object, read from the personal_meter_info
 * key through the Jackson constructor.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.response.BaseResponse;

public class PersonalMeterInfoResponse extends BaseResponse {
    /**
     * Reuses the shared Announcement entity rather than a meter-specific type; it is null when
     * personal_meter_info is missing.
     */
    private final Announcement mPersonalMeterInfo;

    @JsonCreator
    public PersonalMeterInfoResponse(@JsonProperty("uuid") String uuid,
                                     @JsonProperty("personal_meter_info") Announcement personalMeterInfo) {
        super(uuid);
        mPersonalMeterInfo = personalMeterInfo;
    }

    @JsonProperty("personal_meter_info")
    public Announcement getPersonalMeterInfo() {
        return mPersonalMeterInfo;
    }
}
