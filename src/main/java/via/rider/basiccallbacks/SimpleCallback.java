/*
 * Callback with a single onComplete notification that takes no arguments.
 */
package via.rider.basiccallbacks;

public interface SimpleCallback{
    void onComplete();
}
