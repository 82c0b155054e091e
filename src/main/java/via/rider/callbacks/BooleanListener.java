/*
 * Notifies its implementer of a boolean value's new state after that value changes.
 */
package via.rider.callbacks;

public interface BooleanListener {
    void onValueChanged(boolean newValue);
}
