package via.rider.repository;

import android.content.Context;

import androidx.annotation.Nullable;

import via.rider.infra.repository.BaseRepository;
import via.rider.infra.utils.Optional;

/**
 * The id of the rider's current ride, kept until the ride ends (drop).
 */
public class RideRepository extends BaseRepository {

    private static final String RIDE_PREFS = "via.rider.repository.RideRepository.RIDE_PREFS";
    private static final String KEY_RIDE_ID = "via.rider.repository.RideRepository.RIDE_ID";
    private static final String KEY_ACCEPTED = "via.rider.repository.RideRepository.ACCEPTED";

    private static final long NO_RIDE_ID = -1L;

    public RideRepository(Context context) {
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context, RIDE_PREFS);
    }

    public void save(@Nullable Long rideId) {
        if (rideId != null) {
            setLong(KEY_RIDE_ID, rideId);
        }
    }

    public Optional<Long> getRideId() {
        long rideId = getLong(KEY_RIDE_ID, NO_RIDE_ID);
        return rideId == NO_RIDE_ID ? Optional.empty() : Optional.of(rideId);
    }

    /**
     * Whether the current ride was seen accepted; forgotten with the ride (drop).
     */
    public boolean isAccepted() {
        return getBoolean(KEY_ACCEPTED, false);
    }

    public void setAccepted(boolean accepted) {
        setBoolean(KEY_ACCEPTED, accepted);
    }

    /**
     * Forgets the ride only when it is the stored one.
     */
    public void dropIfExist(@Nullable Long rideId) {
        Optional<Long> storedRideId = getRideId();
        if (rideId != null && storedRideId.isPresent() && rideId.equals(storedRideId.get())) {
            drop();
        }
    }
}
