package via.rider.statemachine.states.feedback;

/**
 * The rate your ride dialog is shown; it ends submitted, cancelled or dismissed.
 */
public class ShowingRateYourRideDialogState extends RideFeedbackState {
}
