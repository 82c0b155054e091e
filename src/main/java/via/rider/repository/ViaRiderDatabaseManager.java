package via.rider.repository;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Room;

import via.rider.infra.ViaInfra;

/**
 * Holds the app's one Room database. The tables hold data the server sends again (points of
 * interest) or the rider's own entries, so a schema change rebuilds them rather than migrating.
 */
public class ViaRiderDatabaseManager {

    private static final String DATABASE_NAME = "via_rider_database";

    private static volatile ViaRiderDatabaseManager sInstance;

    private final ViaRiderDatabase mDatabase;

    private ViaRiderDatabaseManager(@NonNull Context context) {
        // The repositories read synchronously (PoiRepository.getPoiById, getMapPoiList), also on the main thread.
        mDatabase = Room.databaseBuilder(context.getApplicationContext(), ViaRiderDatabase.class, DATABASE_NAME)
                .allowMainThreadQueries()
                .fallbackToDestructiveMigration()
                .build();
    }

    public static ViaRiderDatabaseManager getInstance(@NonNull Context context) {
        if (sInstance == null) {
            synchronized (ViaRiderDatabaseManager.class) {
                if (sInstance == null) {
                    sInstance = new ViaRiderDatabaseManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * For callers without a context of their own: uses the application context the app started
     * its infrastructure with.
     */
    public static ViaRiderDatabaseManager getInstance() {
        return getInstance(ViaInfra.getApplicationContext());
    }

    public ViaRiderDatabase getDatabase() {
        return mDatabase;
    }
}
