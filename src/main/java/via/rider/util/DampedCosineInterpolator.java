/*
 * Animation interpolator tracing 1 - e^(-t/0.2)·cos(7t): it starts at 0 and settles toward 1 with
 * decaying oscillation.
 */
package via.rider.util;

import android.view.animation.Interpolator;

public class DampedCosineInterpolator implements Interpolator {

    double dampingRatio = 0.2;
    double angularFrequency = 7f;

    @Override
    public float getInterpolation(float input) {
        double decayingExponential = Math.pow(Math.E, -input/dampingRatio);
        double cosFunc = Math.cos(angularFrequency * input);
        // At input 1: e^-5 ≈ 0.0067 and cos 7 ≈ 0.754, giving about 0.995.
        return (float) ((-1) * decayingExponential * cosFunc + 1);
    }
}
