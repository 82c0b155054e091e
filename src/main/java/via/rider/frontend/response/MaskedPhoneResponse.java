/*
 * Carries one string, the masked phone from the masked_phone key, which Jackson passes to the
 * constructor alongside the uuid for BaseResponse.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

public class MaskedPhoneResponse extends BaseResponse {
    private final String mMaskedPhone;

    @JsonCreator
    public MaskedPhoneResponse(@JsonProperty("uuid") String uuid,
                               @JsonProperty("masked_phone") String maskedPhone) {
        super(uuid);
        mMaskedPhone = maskedPhone;
    }

    /**
     * Returned exactly as received; this class does no masking itself.
     */
    @JsonProperty("masked_phone")
    public String getMaskedPhone() {
        return mMaskedPhone;
    }
}
