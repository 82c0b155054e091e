package via.rider.components.map;

import androidx.transition.ChangeBounds;
import androidx.transition.ChangeImageTransform;
import androidx.transition.Fade;
import androidx.transition.TransitionSet;

/**
 * Moves the driver scene between its layouts: views leaving fade out, the shared ones (photo,
 * plate, name) move and resize, then the views arriving fade in.
 */
public class DriverSceneTransition extends TransitionSet {

    private static final long DURATION_MS = 300L;

    public DriverSceneTransition() {
        setOrdering(ORDERING_SEQUENTIAL);
        addTransition(new Fade(Fade.OUT))
                .addTransition(new TransitionSet()
                        .addTransition(new ChangeBounds())
                        .addTransition(new ChangeImageTransform()))
                .addTransition(new Fade(Fade.IN));
        setDuration(DURATION_MS);
    }
}
