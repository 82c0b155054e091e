/*
 * Defines a payload-free event whose supported current states are both
 * GetProposalUnsupportedAppVersionErrorState and AcceptProposalUnsupportedAppVersionErrorState,
 * the same pair the cancel-button event lists.
 */
package via.rider.statemachine.events.proposal.error.actions;

import java.util.Arrays;
import java.util.List;

import via.rider.statemachine.states.proposal.error.AcceptProposalUnsupportedAppVersionErrorState;
import via.rider.statemachine.states.proposal.error.GetProposalUnsupportedAppVersionErrorState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * Update was clicked in the unsupported app version dialog.
 */
public class UnsupportedAppVersionErrorUpdateBtnEvent extends Event {


    @Override
    public Class getPayloadClassType() {
        return null;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // Fixed-size list of two state classes; set works but add or remove throws
        // UnsupportedOperationException.
        return Arrays.asList(GetProposalUnsupportedAppVersionErrorState.class, AcceptProposalUnsupportedAppVersionErrorState.class);
    }
}
