/*
 * Stores one string, the last centring mode name, in its own preferences file, with setZoomMode
 * writing it and getZoomMode reading it.
 */
package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * The map centring mode the rider chose last (a CenteringButtonType name), for tracking.
 */
public class ZoomTrackingRepository extends BaseRepository {

    private static final String ZOOM_TRACKING_PREFS = "via.rider.repository.ZoomTrackingRepository.ZOOM_TRACKING_PREFS";
    private static final String KEY_ZOOM_MODE = "via.rider.repository.ZoomTrackingRepository.ZOOM_MODE";

    public ZoomTrackingRepository(Context context) {
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context, ZOOM_TRACKING_PREFS);
    }

    public void setZoomMode(String zoomMode) {
        setString(KEY_ZOOM_MODE, zoomMode);
    }

    public String getZoomMode() {
        // Returns null when no mode has been stored yet.
        return getString(KEY_ZOOM_MODE, null);
    }
}
