/*
 * Carries the values a support action may need: a driver phone number, a support e-mail address
 * and a URL, each read from its own snake_case key.
 */
package via.rider.frontend.entity.support;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class ExecuteActionParameters implements Serializable {
    /**
     * All three are plain strings with no checks; a key missing from the JSON leaves its field
     * null, so readers must test the one they use.
     */
    private final String mDriverPhoneNumber;
    private final String mSupportEmail;
    private final String mUrl;

    @JsonCreator
    public ExecuteActionParameters(@JsonProperty("driver_phone_number") String driverPhoneNumber,
                                   @JsonProperty("support_email") String supportEmail,
                                   @JsonProperty("url") String url) {
        mDriverPhoneNumber = driverPhoneNumber;
        mSupportEmail = supportEmail;
        mUrl = url;
    }

    @JsonProperty("driver_phone_number")
    public String getDriverPhoneNumber() {
        return mDriverPhoneNumber;
    }

    @JsonProperty("support_email")
    public String getSupportEmail() {
        return mSupportEmail;
    }

    @JsonProperty("url")
    public String getUrl() {
        return mUrl;
    }
}
