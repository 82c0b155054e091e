package via.rider.eventbus.event;

/**
 * The proposal spinner animation ended.
 */
public class SpinnerAnimationEndEvent {
}
