/*
 * Holds what comes back after creating an account: the caller's identity credentials, the new
 * rider account, several message strings, app and web links, and an announcement about verifying
 * the email. All fields are final and set once by the Jackson creator. Getters return the stored
 * references unchanged and carry the same JSON keys as the constructor parameters, so serializing
 * writes the keys that reading expects.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.response.BaseResponse;

public class CreateAccountResponse extends BaseResponse {
    /**
     * Read from the "my_identity" key, not a key matching the field name; changing that annotation
     * breaks reading existing JSON into this field.
     */
    private final AuthCredentials mWhoAmI;
    private final RiderAccount mRiderAccount;
    private final String mMessage;
    /**
     * Two separate keys, "message_for_wav" and "wav_message", feed this field and the next; they
     * are kept apart and neither falls back to the other or to mMessage.
     */
    private final String mMessageForWav;
    private final String mWavMessage;
    private final String mAppLink;
    private final String mWebLink;
    /**
     * Null when the JSON omits "email_verification_announcement"; nothing here supplies a default.
     */
    private final Announcement mEmailVerificationAnnouncement;

    @JsonCreator
    public CreateAccountResponse(@JsonProperty("uuid") String uuid,
                                 @JsonProperty("my_identity") AuthCredentials whoAmI,
                                 @JsonProperty("rider_account") RiderAccount riderAccount,
                                 @JsonProperty("message") String message,
                                 @JsonProperty("message_for_wav") String messageForWav,
                                 @JsonProperty("wav_message") String wavMessage,
                                 @JsonProperty("app_link") String appLink,
                                 @JsonProperty("web_link") String webLink,
                                 @JsonProperty("email_verification_announcement") Announcement emailVerificationAnnouncement) {
        super(uuid);
        mWhoAmI = whoAmI;
        mRiderAccount = riderAccount;
        mMessage = message;
        mMessageForWav = messageForWav;
        mWavMessage = wavMessage;
        mAppLink = appLink;
        mWebLink = webLink;
        mEmailVerificationAnnouncement = emailVerificationAnnouncement;
    }

    @JsonProperty("my_identity")
    public AuthCredentials getWhoAmI() {
        return mWhoAmI;
    }

    @JsonProperty("rider_account")
    public RiderAccount getRiderAccount() {
        return mRiderAccount;
    }

    @JsonProperty("message")
    public String getMessage() {
        return mMessage;
    }

    @JsonProperty("message_for_wav")
    public String getMessageForWav() {
        return mMessageForWav;
    }

    @JsonProperty("wav_message")
    public String getWavMessage() {
        return mWavMessage;
    }

    @JsonProperty("app_link")
    public String getAppLink() {
        return mAppLink;
    }

    @JsonProperty("web_link")
    public String getWebLink() {
        return mWebLink;
    }

    @JsonProperty("email_verification_announcement")
    public Announcement getEmailVerificationAnnouncement() {
        return mEmailVerificationAnnouncement;
    }
}
