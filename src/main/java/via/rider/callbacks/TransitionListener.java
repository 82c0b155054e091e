/*
 * Marks the start and the finish of a transition with two no-argument callbacks.
 */
package via.rider.callbacks;

public interface TransitionListener {
    void onStart();
    void onFinish();
}
