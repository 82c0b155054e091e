package via.rider.statemachine.states.proposal;

/**
 * A state that shows the list of proposals (on demand or prescheduled). Entering one from a
 * state that is not a list builds the proposals adapter anew.
 */
public interface IProposalsListState {
}
