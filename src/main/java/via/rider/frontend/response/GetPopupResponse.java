/*
 * Describes a popup to show: header text, message text and a show method, all plain strings bound
 * to snake_case keys.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

public class GetPopupResponse extends BaseResponse {
    private final String mPopupHeader;
    private final String mPopupMessage;
    /**
     * Kept as a free-form string rather than a fixed type, so any value the JSON sends is accepted
     * and interpreting it is left to callers.
     */
    private final String mShowMethod;

    @JsonCreator
    public GetPopupResponse(@JsonProperty("uuid") String uuid,
                            @JsonProperty("popup_header") String popupHeader,
                            @JsonProperty("popup_message") String popupMessage,
                            @JsonProperty("show_method") String showMethod) {
        super(uuid);
        mPopupHeader = popupHeader;
        mPopupMessage = popupMessage;
        mShowMethod = showMethod;
    }

    @JsonProperty("popup_header")
    public String getPopupHeader() {
        return mPopupHeader;
    }

    @JsonProperty("popup_message")
    public String getPopupMessage() {
        return mPopupMessage;
    }

    @JsonProperty("show_method")
    public String getShowMethod() {
        return mShowMethod;
    }
}
