/*
 * Receives scroll changes as four ints: the current l and t, followed by oldl and oldt.
 */
package via.rider.callbacks;

public interface ScrollListener {
    void onScrollChanged(int l, int t, int oldl, int oldt);
}
