/*
 * Abstract callback that delivers one boolean result to its subclasses.
 */
package via.rider.callbacks2;

public abstract class FlagCallback {
    public abstract void onResult(boolean result);
}
