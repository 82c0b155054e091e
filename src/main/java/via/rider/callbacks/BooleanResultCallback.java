/*
 * Delivers a single boolean outcome to whoever is waiting for an operation's result.
 */
package via.rider.callbacks;

public interface BooleanResultCallback {
    void onResult(boolean result);
}
