/*
 * Tells which of three camera animation outcomes occurred, optionally with the camera position
 * reached and whether the move was animated.
 */
package via.rider.eventbus.event;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * A camera animation around setting the pickup ended; the dropoff step may start.
 */
public class StartSetDropoffCameraChangeEvent {

    public enum CameraEvent {
        SET_PICKUP_ANIMATION_FINISHED,
        SET_PICKUP_ANIMATION_CANCELLED,
        RESET_PICKUP_ANIMATION_FINISHED
    }

    private final CameraPosition cameraPosition;
    private final CameraEvent cameraEvent;
    private final boolean animated;

    /**
     * Short form for outcomes without a position: cameraPosition is null and animated is false, so
     * consumers must check getCameraPosition for null before using it.
     */
    public StartSetDropoffCameraChangeEvent(CameraEvent cameraEvent) {
        this(null, cameraEvent, false);
    }

    public StartSetDropoffCameraChangeEvent(CameraPosition cameraPosition, CameraEvent cameraEvent, boolean animated) {
        this.cameraPosition = cameraPosition;
        this.cameraEvent = cameraEvent;
        this.animated = animated;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public CameraEvent getCameraEvent() {
        return cameraEvent;
    }

    public boolean isAnimated() {
        return animated;
    }
}
