/*
 * Two-way callback: onPositive for accepting a confirmation and onNegative for refusing it.
 */
package via.rider.callbacks;

public interface ConfirmationListener {
    void onPositive();
    void onNegative();
}
