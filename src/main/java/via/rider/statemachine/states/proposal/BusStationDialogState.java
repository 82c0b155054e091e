package via.rider.statemachine.states.proposal;

import via.rider.refactoring.components.ProposalViewNew;
import via.rider.statemachine.payload.ProposalStatePayload;

/**
 * The selected proposal starts at a bus station; a dialog tells the rider before booking.
 */
public class BusStationDialogState<Payload extends ProposalStatePayload> extends ProposalState<Payload> {

    @Override
    public ProposalViewNew.ProposalTimerAction getProposalTimerAction() {
        return ProposalViewNew.ProposalTimerAction.PAUSE;
    }
}
