package via.rider.statemachine.states.interfaces;

/**
 * A state of the prescheduling flow that is not one of its steps, such as the confirmation of
 * cancelling a prescheduled proposal.
 */
public interface PreschedulingStateInterface {
}
