/*
 * Requests prescheduled timeslots for an origin and destination under a named method, with caller,
 * city and client details passed to AuthClientBody. It repeats the origin and destination keys of
 * GetPrescheduledTimeslotsMethodsReq and adds "method_name". Jackson binds every value by key
 * through the constructor and serializes each through its getter.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.LatLng;

public class GetPrescheduledTimeslotsReq extends AuthClientBody {
    private final LatLng mOrigin;
    private final LatLng mDestination;
    /**
     * A free-form string; the constructor does not check it against any known list of methods.
     */
    private final String mMethodName;

    @JsonCreator
    public GetPrescheduledTimeslotsReq(@JsonProperty("whos_asking") AuthCredentials whosAsking,
                                       @JsonProperty("city_id") Long cityId,
                                       @JsonProperty("client_details") ClientInfo clientDetails,
                                       @JsonProperty("origin") LatLng origin,
                                       @JsonProperty("destination") LatLng destination,
                                       @JsonProperty("method_name") String methodName) {
        super(whosAsking, cityId, clientDetails);
        mOrigin = origin;
        mDestination = destination;
        // Stored as received, so a missing key leaves it null in the outgoing JSON.
        mMethodName = methodName;
    }

    @JsonProperty("origin")
    public LatLng getOrigin() {
        return mOrigin;
    }

    @JsonProperty("destination")
    public LatLng getDestination() {
        return mDestination;
    }

    @JsonProperty("method_name")
    public String getMethodName() {
        return mMethodName;
    }
}
