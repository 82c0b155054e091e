/*
 * Reads the last stored travel reason from its own preferences file through one shared instance.
 * That instance is created on the first getInstance call, with the application context when there
 * is one.
 */
package via.rider.repository;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import via.rider.infra.repository.BaseRepository;

/**
 * The travel reason the rider gave last, sent with the next prescheduled booking.
 */
public class TravelReasonRepository extends BaseRepository {

    private static final String TRAVEL_REASON_PREFS = "via.rider.repository.TravelReasonRepository.TRAVEL_REASON_PREFS";
    private static final String KEY_LAST_TRAVEL_REASON = "via.rider.repository.TravelReasonRepository.LAST_TRAVEL_REASON";

    private static TravelReasonRepository instance;

    private TravelReasonRepository(Context context) {
        super(context, TRAVEL_REASON_PREFS);
    }

    /**
     * Synchronized on the class, so concurrent first calls create a single instance. Every later
     * call returns that instance and ignores the context it is given.
     */
    public static synchronized TravelReasonRepository getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new TravelReasonRepository(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    @Nullable
    public String getLastTravelReason() {
        // Returns null when no reason has been stored under the key.
        return getString(KEY_LAST_TRAVEL_REASON, null);
    }
}
