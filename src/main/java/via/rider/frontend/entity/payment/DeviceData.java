/*
 * Bundles three device and session identifier strings for JSON, taken in through the annotated
 * constructor and written out through the getters under access_code, device_session_id and
 * fraud_merchant_id.
 */
package via.rider.frontend.entity.payment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class DeviceData implements Serializable {
    private final String mAccessCode;
    private final String mDeviceSessionId;
    private final String mFraudMerchantId;

    @JsonCreator
    public DeviceData(@JsonProperty("access_code") String accessCode,
                      @JsonProperty("device_session_id") String deviceSessionId,
                      @JsonProperty("fraud_merchant_id") String fraudMerchantId) {
        // Each string is stored exactly as received; a key absent from the JSON leaves its field
        // null, and nothing here trims or validates the values.
        mAccessCode = accessCode;
        mDeviceSessionId = deviceSessionId;
        mFraudMerchantId = fraudMerchantId;
    }

    @JsonProperty("access_code")
    public String getAccessCode() {
        return mAccessCode;
    }

    @JsonProperty("device_session_id")
    public String getDeviceSessionId() {
        return mDeviceSessionId;
    }

    @JsonProperty("fraud_merchant_id")
    public String getFraudMerchantId() {
        return mFraudMerchantId;
    }
}
