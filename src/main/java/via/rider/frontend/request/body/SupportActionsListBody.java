/*
 * Request body asking for the support actions of one trip in a given language. The common fields
 * go to AuthClientBody, and the language and trip id are added under "language" and "trip_id".
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class SupportActionsListBody extends AuthClientBody {
    private final String mLanguage;
    /**
     * Boxed, so the trip id may be null when the body is built without one.
     */
    private final Long mTripId;

    @JsonCreator
    public SupportActionsListBody(@JsonProperty("whos_asking") AuthCredentials whosAsking,
                                  @JsonProperty("client_details") ClientInfo clientDetails,
                                  @JsonProperty("city_id") Long cityId,
                                  @JsonProperty("language") String language,
                                  @JsonProperty("trip_id") Long tripId) {
        super(whosAsking, cityId, clientDetails);
        mLanguage = language;
        mTripId = tripId;
    }

    @JsonProperty("language")
    public String getLanguage() {
        return mLanguage;
    }

    @JsonProperty("trip_id")
    public Long getTripId() {
        return mTripId;
    }
}
