/*
 * Describes the outcome of running a support action: a title, body text, button labels, a
 * confirmation text and an icon value. Jackson constructs it in one step from the annotated keys,
 * and each getter republishes its field under the same key.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.support.enums.icons.SupportActionResponseIcon;
import via.rider.infra.frontend.response.BaseResponse;

public class ExecuteSupportActionResponse extends BaseResponse {
    private final String mTitle;
    private final String mBody;
    /**
     * Stored as given, so a null or empty list from JSON is kept as is; the getter exposes this
     * same list, and changes made by a caller show up in this response.
     */
    private final List<String> mButtons;
    private final String mConfirmationText;
    /**
     * Bound to the long key "support_action_response_icon" on both the constructor parameter and
     * the getter; both must change together.
     */
    private final SupportActionResponseIcon mSupportActionResponseIcon;

    @JsonCreator
    public ExecuteSupportActionResponse(@JsonProperty("uuid") String uuid,
                                        @JsonProperty("title") String title,
                                        @JsonProperty("body") String body,
                                        @JsonProperty("buttons") List<String> buttons,
                                        @JsonProperty("confirmation_text") String confirmationText,
                                        @JsonProperty("support_action_response_icon") SupportActionResponseIcon supportActionResponseIcon) {
        super(uuid);
        mTitle = title;
        mBody = body;
        mButtons = buttons;
        mConfirmationText = confirmationText;
        mSupportActionResponseIcon = supportActionResponseIcon;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("body")
    public String getBody() {
        return mBody;
    }

    @JsonProperty("buttons")
    public List<String> getButtons() {
        return mButtons;
    }

    @JsonProperty("confirmation_text")
    public String getConfirmationText() {
        return mConfirmationText;
    }

    @JsonProperty("support_action_response_icon")
    public SupportActionResponseIcon getSupportActionResponseIcon() {
        return mSupportActionResponseIcon;
    }
}
