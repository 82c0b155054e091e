package via.rider.statemachine.states.proposal.preschedule;

import via.rider.refactoring.components.ProposalViewNew;
import via.rider.statemachine.payload.ProposalStatePayload;

/**
 * The selected prescheduled proposal starts at a bus station; a dialog tells the rider before
 * booking.
 */
public class PrescheduleBusStationDialogState<Payload extends ProposalStatePayload> extends PrescheduleState<Payload> {

    @Override
    public ProposalViewNew.ProposalTimerAction getProposalTimerAction() {
        return ProposalViewNew.ProposalTimerAction.PAUSE;
    }
}
