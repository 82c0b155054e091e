/*
 * Callback with a single onComplete notification that takes no arguments.
 */
package via.rider.callbacks2;

public interface DismissCallback {
    void onComplete();
}
