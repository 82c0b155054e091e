/*
 * Carries a single animating flag, fixed at construction, for subscribers to read.
 */
package via.rider.eventbus.event;

/**
 * A map camera animation started.
 */
public class CameraAnimationStartedEvent {

    private final boolean animating;

    public CameraAnimationStartedEvent(boolean animating) {
        this.animating = animating;
    }

    public boolean isAnimating() {
        return animating;
    }
}
