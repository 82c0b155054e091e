package via.rider.frontend.error;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.entity.announcement.Announcement;

/**
 * NetworkErrorParser reads the whole error answer into this class. illegal_phone tells that the
 * phone number itself was refused, so retrying the code cannot help.
 */
public class PhoneVerificationUserError extends TException {

    private Boolean illegalPhone;

    public PhoneVerificationUserError(String message) {
        super(message);
    }

    @JsonCreator
    public PhoneVerificationUserError(@JsonProperty("message") String message,
                                      @JsonProperty("announcement") Announcement announcement,
                                      @JsonProperty("error") String error,
                                      @JsonProperty("uuid") String requestId,
                                      @JsonProperty("illegal_phone") Boolean illegalPhone) {
        super(message, announcement, error, requestId);
        this.illegalPhone = illegalPhone;
    }

    /**
     * Null when the server left the field out.
     */
    public Boolean isIllegalPhone() {
        return illegalPhone;
    }
}
