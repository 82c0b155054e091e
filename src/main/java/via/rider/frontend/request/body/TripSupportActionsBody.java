/*
 * Request body for the support actions of one trip that does not extend AuthClientBody. It keeps
 * credentials and client details itself, sends no city, and adds a ride id, a version string, a
 * rider id and a ride status.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class TripSupportActionsBody {
    private final AuthCredentials mWhosAsking;
    private final ClientInfo mClientDetails;
    /**
     * Boxed, unlike the rider id, so an absent ride id stays null.
     */
    private final Long mRideId;
    private final String mVersion;
    /**
     * Primitive long and int: by default Jackson passes 0 when "rider_id" or "ride_status" is
     * missing, and these fields can never hold null.
     */
    private final long mRiderId;
    private final int mRideStatus;

    @JsonCreator
    public TripSupportActionsBody(@JsonProperty("whos_asking") AuthCredentials whosAsking,
                                  @JsonProperty("client_details") ClientInfo clientDetails,
                                  @JsonProperty("ride_id") Long rideId,
                                  @JsonProperty("version") String version,
                                  @JsonProperty("rider_id") long riderId,
                                  @JsonProperty("ride_status") int rideStatus) {
        mWhosAsking = whosAsking;
        mClientDetails = clientDetails;
        mRideId = rideId;
        mVersion = version;
        mRiderId = riderId;
        mRideStatus = rideStatus;
    }

    @JsonProperty("whos_asking")
    public AuthCredentials getWhosAsking() {
        return mWhosAsking;
    }

    @JsonProperty("client_details")
    public ClientInfo getClientDetails() {
        return mClientDetails;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return mRideId;
    }

    @JsonProperty("version")
    public String getVersion() {
        return mVersion;
    }

    @JsonProperty("rider_id")
    public long getRiderId() {
        return mRiderId;
    }

    @JsonProperty("ride_status")
    public int getRideStatus() {
        return mRideStatus;
    }
}
