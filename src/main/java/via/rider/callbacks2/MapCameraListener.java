/*
 * Listener for map camera events: zoom changes as a MapZoomChange, camera movement in progress,
 * and each new non-null CameraPosition.
 */
package via.rider.callbacks2;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.CameraPosition;

import via.rider.model.MapZoomChange;

public interface MapCameraListener {
    void onZoomChanged(MapZoomChange mapZoomChange);

    void onCameraMoving();

    void onCameraPositionChanged(@NonNull CameraPosition cameraPosition);
}
