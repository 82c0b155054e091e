/*
 * Carries one map camera move from the state machine to the view. It holds the CameraUpdate to
 * apply, and optionally the position it aims at, event builders for finish and cancel, and a
 * duration. Every field is final and set once: the shorter constructors chain down to the
 * five-argument one, passing null for whatever they omit. The getters only return the stored
 * values, so a payload never changes after it is built.
 */
package via.rider.statemachine.viewaction;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.CameraUpdate;

import via.rider.frontend.entity.location.LatLng;
import via.statemachine.Event;

/**
 * Asks the activity to move the map camera, and which events to dispatch when the move finishes
 * or is cancelled. A duration of 0 moves at once (and reports nothing); no duration animates for
 * the map's default time.
 */
public class MapCameraUpdatePayload {
    private final CameraUpdate cameraUpdate;
    @Nullable
    private final LatLng targetPosition;
    @Nullable
    private final Event.Builder onFinishEvent;
    @Nullable
    private final Event.Builder onCancelEvent;
    @Nullable
    private final Integer duration;

    public MapCameraUpdatePayload(CameraUpdate cameraUpdate) {
        // Passes null for all four optional values, so this move has no target and no finish or
        // cancel event.
        this(cameraUpdate, null, null, null, null);
    }

    public MapCameraUpdatePayload(CameraUpdate cameraUpdate, @Nullable LatLng targetPosition,
                                  @Nullable Event.Builder onFinishEvent, @Nullable Event.Builder onCancelEvent) {
        // Leaves the duration null rather than 0.
        this(cameraUpdate, targetPosition, onFinishEvent, onCancelEvent, null);
    }

    public MapCameraUpdatePayload(CameraUpdate cameraUpdate, @Nullable LatLng targetPosition,
                                  @Nullable Event.Builder onFinishEvent, @Nullable Event.Builder onCancelEvent,
                                  @Nullable Integer duration) {
        this.cameraUpdate = cameraUpdate;
        this.targetPosition = targetPosition;
        this.onFinishEvent = onFinishEvent;
        this.onCancelEvent = onCancelEvent;
        this.duration = duration;
    }

    public CameraUpdate getCameraUpdate() {
        return cameraUpdate;
    }

    @Nullable
    public LatLng getTargetPosition() {
        return targetPosition;
    }

    @Nullable
    public Event.Builder getOnFinishEvent() {
        return onFinishEvent;
    }

    @Nullable
    public Event.Builder getOnCancelEvent() {
        return onCancelEvent;
    }

    @Nullable
    public Integer getDuration() {
        return duration;
    }
}
