package via.rider.eventbus.event;

/**
 * State change of the map camera.
 */
public enum CameraStateEvent {
    MARKER_CLICKED,
    CHANGE_STARTED,
    CHANGE_FINISHED
}
