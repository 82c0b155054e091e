package via.rider.statemachine.states.proposal;

/**
 * A state in which a request runs in the background while the screen stays usable; it may ask
 * for a progress spinner.
 */
public interface OptionalSpinnerStateInterface {

    boolean shouldShowSpinner();

    /**
     * The account view's spinner mode follows the same flag.
     */
    default boolean isSpinnerMode() {
        return shouldShowSpinner();
    }
}
