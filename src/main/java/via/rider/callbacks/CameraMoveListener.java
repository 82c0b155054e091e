/*
 * Receives three map camera events: a move starting with an int reason, a cancellation, and idle.
 */
package via.rider.callbacks;

public interface CameraMoveListener {
    void onCameraIdle();
    void onCameraMoveCanceled();
    void onCameraMoveStarted(int reason);
}
