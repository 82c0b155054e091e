/*
 * Asks for a ride's cancellation details, sending the same ride_id and ride_supplier keys as
 * CancelRideBody along with the caller, city and client values held by AuthClientBody. Jackson
 * builds it through the constructor and serializes it through the getters.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.ride.RideSupplier;

public class CancellationDetailsBody extends AuthClientBody {
    private final Long mRideId;
    private final RideSupplier mRideSupplier;

    @JsonCreator
    public CancellationDetailsBody(@JsonProperty("whos_asking") AuthCredentials whosAsking,
                                   @JsonProperty("city_id") Long cityId,
                                   @JsonProperty("ride_id") Long rideId,
                                   @JsonProperty("client_details") ClientInfo clientDetails,
                                   @JsonProperty("ride_supplier") RideSupplier rideSupplier) {
        // Only the three shared values go up; the ride fields stay in this class.
        super(whosAsking, cityId, clientDetails);
        mRideId = rideId;
        // Stored as received, with no check that the supplier matches the ride.
        mRideSupplier = rideSupplier;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return mRideId;
    }

    @JsonProperty("ride_supplier")
    public RideSupplier getRideSupplier() {
        return mRideSupplier;
    }
}
