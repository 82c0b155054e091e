/*
 * Models a request that cancels a prescheduled recurring series, keyed by series id, with a flag
 * for the whole series. The caller, city and client values go to AuthClientBody. Jackson binds the
 * constructor by key name and serializes through the getters.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class CancelPrescheduledRecurringSeriesRideBody extends AuthClientBody {
    private final Long mSeriesId;
    /**
     * Boxed Boolean, so three states reach the JSON: true, false, or null when none is given. No
     * default is applied here.
     */
    private final Boolean mCancelAllSeries;

    @JsonCreator
    public CancelPrescheduledRecurringSeriesRideBody(@JsonProperty("whos_asking") AuthCredentials whosAsking,
                                                     @JsonProperty("city_id") Long cityId,
                                                     @JsonProperty("series_id") Long seriesId,
                                                     @JsonProperty("cancel_all_series") Boolean cancelAllSeries,
                                                     @JsonProperty("client_details") ClientInfo clientDetails) {
        // The shared values pass to the superclass in its own parameter order, not the order of
        // this constructor's parameters.
        super(whosAsking, cityId, clientDetails);
        mSeriesId = seriesId;
        mCancelAllSeries = cancelAllSeries;
    }

    @JsonProperty("series_id")
    public Long getSeriesId() {
        return mSeriesId;
    }

    @JsonProperty("cancel_all_series")
    public Boolean getCancelAllSeries() {
        return mCancelAllSeries;
    }
}
