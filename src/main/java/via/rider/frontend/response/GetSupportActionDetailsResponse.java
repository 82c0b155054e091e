/*
 * Holds the server's reply that describes one support action. It carries display texts for a
 * header, a sub-header, an action button and a ride-history link, plus an ExecuteAction and a
 * RideSummary. Jackson builds it through the annotated constructor, matching each snake_case JSON
 * key to a parameter. The getters carry the same keys, so writing the object back out produces the
 * field names it was read from. All fields are final and set once, and any key missing from the
 * JSON leaves its field null.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.entity.support.ExecuteAction;
import via.rider.frontend.entity.support.RideSummary;
import via.rider.infra.frontend.response.BaseResponse;

public class GetSupportActionDetailsResponse extends BaseResponse implements Serializable {
    private final String mHeader;
    private final String mSubHeader;
    private final String mActionButtonTitle;
    private final String mGoToRideHistoryLinkText;
    private final ExecuteAction mExecuteAction;
    private final RideSummary mRideSummary;

    /**
     * The uuid key is passed to BaseResponse and is not stored here; each of the other six keys
     * maps to exactly one field.
     */
    @JsonCreator
    public GetSupportActionDetailsResponse(@JsonProperty("uuid") String uuid,
                                           @JsonProperty("header") String header,
                                           @JsonProperty("sub_header") String subHeader,
                                           @JsonProperty("action_button_title") String actionButtonTitle,
                                           @JsonProperty("go_to_ride_history_link_text") String goToRideHistoryLinkText,
                                           @JsonProperty("execute_action") ExecuteAction executeAction,
                                           @JsonProperty("ride_summary") RideSummary rideSummary) {
        super(uuid);
        mHeader = header;
        mSubHeader = subHeader;
        mActionButtonTitle = actionButtonTitle;
        mGoToRideHistoryLinkText = goToRideHistoryLinkText;
        mExecuteAction = executeAction;
        mRideSummary = rideSummary;
    }

    @JsonProperty("header")
    public String getHeader() {
        return mHeader;
    }

    @JsonProperty("sub_header")
    public String getSubHeader() {
        return mSubHeader;
    }

    @JsonProperty("action_button_title")
    public String getActionButtonTitle() {
        return mActionButtonTitle;
    }

    @JsonProperty("go_to_ride_history_link_text")
    public String getGoToRideHistoryLinkText() {
        return mGoToRideHistoryLinkText;
    }

    @JsonProperty("execute_action")
    public ExecuteAction getExecuteAction() {
        return mExecuteAction;
    }

    @JsonProperty("ride_summary")
    public RideSummary getRideSummary() {
        return mRideSummary;
    }
}
