package via.rider.frontend.error;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.entity.announcement.Announcement;

/**
 * NetworkErrorParser reads the whole error answer into this class, so the fields come in through
 * the JSON creator below.
 */
public class PhoneVerificationGeneralError extends TException {

    public PhoneVerificationGeneralError(String message) {
        super(message);
    }

    @JsonCreator
    public PhoneVerificationGeneralError(@JsonProperty("message") String message,
              @JsonProperty("announcement") Announcement announcement,
              @JsonProperty("error") String error,
              @JsonProperty("uuid") String requestId) {
        super(message, announcement, error, requestId);
    }
}
