/*
 * Holds a title and the list of trip support actions the server returns, read from the title and
 * support_actions keys; the class keeps both exactly as parsed.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.support.trip.TripSupportAction;
import via.rider.infra.frontend.response.BaseResponse;

public class TripSupportActionsResponse extends BaseResponse {
    private final String mTitle;
    private final List<TripSupportAction> mSupportActionsList;

    @JsonCreator
    public TripSupportActionsResponse(@JsonProperty("uuid") String uuid,
                                      @JsonProperty("title") String title,
                                      @JsonProperty("support_actions") List<TripSupportAction> supportActionsList) {
        super(uuid);
        mTitle = title;
        mSupportActionsList = supportActionsList;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("support_actions")
    public List<TripSupportAction> getSupportActionsList() {
        return mSupportActionsList;
    }
}
