package via.rider.callbacks;

/**
 * Listener for a control that can be toggled on or off.
 */
public interface ToggleListener {
    /**
     * Notifies its listener that it was toggled.
     * @param isToggled The new toggled state.
     */
    void onToggled(boolean isToggled);

    /**
     * Notifies its listener that it was pressed.
     */
    void onPressed();
}
