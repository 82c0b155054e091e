package via.rider.statemachine.states.feedback;

/**
 * The details of the ride to rate are requested before the rate your ride dialog opens.
 */
public class RequestingRateYourRideDetailsState extends RideFeedbackState {
}
