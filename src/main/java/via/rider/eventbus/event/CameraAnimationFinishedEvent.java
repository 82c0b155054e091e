package via.rider.eventbus.event;

/**
 * A map camera animation finished.
 */
public class CameraAnimationFinishedEvent {
}
