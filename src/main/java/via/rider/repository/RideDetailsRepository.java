package via.rider.repository;

import android.content.Context;

import androidx.annotation.Nullable;

import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideProposal;
import via.rider.infra.repository.BaseRepository;

/**
 * The details of the current ride as the last heartbeat gave them, and the id of the last ride
 * the rider was known to be on.
 */
public class RideDetailsRepository extends BaseRepository {

    private static final String RIDE_DETAILS_PREFS = "via.rider.repository.RideDetailsRepository.RIDE_DETAILS_PREFS";
    private static final String KEY_RIDE_DETAILS = "via.rider.repository.RideDetailsRepository.RIDE_DETAILS";
    private static final String KEY_LAST_KNOWN_RIDE_ID = "via.rider.repository.RideDetailsRepository.LAST_KNOWN_RIDE_ID";

    private static final long NO_RIDE_ID = -1L;

    public RideDetailsRepository(Context context) {
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context, RIDE_DETAILS_PREFS);
    }

    public void save(@Nullable RideDetails rideDetails) {
        saveObject(KEY_RIDE_DETAILS, rideDetails);
    }

    @Nullable
    public RideDetails getRideDetails() {
        return getObject(KEY_RIDE_DETAILS, RideDetails.class);
    }

    /**
     * The proposal of the saved ride; null when no ride or no proposal is saved.
     */
    @Nullable
    public RideProposal getProposal() {
        RideDetails rideDetails = getRideDetails();
        return rideDetails != null ? rideDetails.getProposal() : null;
    }

    public void setLastKnownRideId(@Nullable Long rideId) {
        setLong(KEY_LAST_KNOWN_RIDE_ID, rideId != null ? rideId : NO_RIDE_ID);
    }

    @Nullable
    public Long getLastKnownRideId() {
        long rideId = getLong(KEY_LAST_KNOWN_RIDE_ID, NO_RIDE_ID);
        return rideId == NO_RIDE_ID ? null : rideId;
    }
}
