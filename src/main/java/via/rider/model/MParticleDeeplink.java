package via.rider.model;

import androidx.annotation.Nullable;

import com.mparticle.AttributionResult;

/**
 * The answer of mParticle's deep link attribution, posted on the event bus once per launch: the
 * attribution result (null when attribution failed) and whether the rider came through a clicked
 * link.
 */
public class MParticleDeeplink {

    @Nullable
    private final AttributionResult attributionResult;
    private final boolean clicked;

    public MParticleDeeplink(@Nullable AttributionResult attributionResult, boolean clicked) {
        this.attributionResult = attributionResult;
        this.clicked = clicked;
    }

    @Nullable
    public AttributionResult getAttributionResult() {
        return attributionResult;
    }

    public boolean isClicked() {
        return clicked;
    }
}
