/*
 * Single no-argument callback through which a caller signals that an action happened.
 */
package via.rider.callbacks;

public interface ActionListener {
    void onAction();
}
