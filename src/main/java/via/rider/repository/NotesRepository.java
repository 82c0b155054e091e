/*
 * Stores the pickup and dropoff notes as two string keys in one preferences file, reached through
 * a singleton created on first use. The first getInstance call fixes the context, preferring the
 * application context, and the context passed to later calls is ignored.
 */
package via.rider.repository;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import via.rider.infra.repository.BaseRepository;

/**
 * The rider's notes for the driver about the pickup and the dropoff of the ride being booked.
 */
public class NotesRepository extends BaseRepository {

    private static final String NOTES_PREFS = "via.rider.repository.NotesRepository.NOTES_PREFS";
    private static final String KEY_PICKUP_NOTES = "via.rider.repository.NotesRepository.PICKUP_NOTES";
    private static final String KEY_DROPOFF_NOTES = "via.rider.repository.NotesRepository.DROPOFF_NOTES";

    private static NotesRepository instance;

    private NotesRepository(Context context) {
        super(context, NOTES_PREFS);
    }

    public static synchronized NotesRepository getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new NotesRepository(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    @Nullable
    public String getPickupNotes() {
        // Null until a pickup note is saved. A saved note stays until the setter is called again.
        return getString(KEY_PICKUP_NOTES, null);
    }

    public void setPickupNotes(@Nullable String pickupNotes) {
        setString(KEY_PICKUP_NOTES, pickupNotes);
    }

    @Nullable
    public String getDropoffNotes() {
        return getString(KEY_DROPOFF_NOTES, null);
    }

    /**
     * Each setter writes only its own key, so setting one note leaves the other as it was.
     */
    public void setDropoffNotes(@Nullable String dropoffNotes) {
        setString(KEY_DROPOFF_NOTES, dropoffNotes);
    }
}
