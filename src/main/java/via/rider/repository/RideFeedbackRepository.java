/*
 * Persists which rides had feedback sent, as a set of ride-id strings, together with the last such
 * ride and a pending ride id; both long keys use -1 for no ride. setFeedbackSent rewrites the
 * whole set on each call, and readers work on a fresh copy of it.
 */
package via.rider.repository;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashSet;
import java.util.Set;

import via.rider.infra.repository.BaseRepository;

/**
 * The rides the rider already gave feedback for, the last of them, and a ride whose feedback is
 * still to be sent by email.
 */
public class RideFeedbackRepository extends BaseRepository {

    private static final String RIDE_FEEDBACK_PREFS = "via.rider.repository.RideFeedbackRepository.RIDE_FEEDBACK_PREFS";
    private static final String KEY_LAST_RIDE_ID = "via.rider.repository.RideFeedbackRepository.LAST_RIDE_ID";
    private static final String KEY_FEEDBACK_SENT_RIDE_IDS = "via.rider.repository.RideFeedbackRepository.FEEDBACK_SENT_RIDE_IDS";
    private static final String KEY_PENDING_FEEDBACK_RIDE_ID = "via.rider.repository.RideFeedbackRepository.PENDING_FEEDBACK_RIDE_ID";

    private static final long NO_RIDE_ID = -1L;

    public RideFeedbackRepository(Context context) {
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context, RIDE_FEEDBACK_PREFS);
    }

    /**
     * Synchronized so that two calls on this instance cannot both read the old set and lose one
     * id. A null id is ignored, and a repeated id leaves the set as it was but still becomes the
     * last ride.
     */
    public synchronized void setFeedbackSent(@Nullable Long rideId) {
        if (rideId == null) {
            return;
        }
        Set<String> sentRideIds = getSentRideIds();
        // Ids are kept as decimal strings, e.g. 42L as "42", which is the same form isFeedbackSent
        // looks up.
        sentRideIds.add(String.valueOf(rideId));
        saveObject(KEY_FEEDBACK_SENT_RIDE_IDS, sentRideIds);
        setLong(KEY_LAST_RIDE_ID, rideId);
    }

    public boolean isFeedbackSent(@Nullable Long rideId) {
        return rideId != null && getSentRideIds().contains(String.valueOf(rideId));
    }

    /**
     * The ride feedback was sent for last; -1 when none was.
     */
    @NonNull
    public Long getLastRideId() {
        return getLong(KEY_LAST_RIDE_ID, NO_RIDE_ID);
    }

    @Nullable
    public Long getPendingFeedbackRideId() {
        // -1 marks no pending ride, so it reads as null.
        long rideId = getLong(KEY_PENDING_FEEDBACK_RIDE_ID, NO_RIDE_ID);
        return rideId == NO_RIDE_ID ? null : rideId;
    }

    public void clearPendingFeedbackRideId() {
        setLong(KEY_PENDING_FEEDBACK_RIDE_ID, NO_RIDE_ID);
    }

    @SuppressWarnings("unchecked")
    private Set<String> getSentRideIds() {
        Set<String> sentRideIds = getObject(KEY_FEEDBACK_SENT_RIDE_IDS, HashSet.class);
        return sentRideIds != null ? new HashSet<>(sentRideIds) : new HashSet<>();
    }
}
