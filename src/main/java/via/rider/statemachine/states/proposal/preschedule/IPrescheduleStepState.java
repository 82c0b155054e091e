package via.rider.statemachine.states.proposal.preschedule;

/**
 * A step of the prescheduling flow that the flow tracker walks through (schedule, extra
 * passengers, details, proposals). Going back from a step leads to the previous step.
 */
public interface IPrescheduleStepState {
}
