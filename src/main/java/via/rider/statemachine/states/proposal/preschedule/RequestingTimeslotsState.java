/*
 * Keeps the hidden proposals progress of PrescheduleState and shows the map marker's progress
 * animation while timeslots load.
 */
package via.rider.statemachine.states.proposal.preschedule;

import android.view.View;

import via.rider.statemachine.payload.ProposalStatePayload;

/**
 * The timeslots for the ride are requested.
 */
public class RequestingTimeslotsState<Payload extends ProposalStatePayload> extends PrescheduleState<Payload> {

    @Override
    public int getMapMarkerProgressAnimationVisibility() {
        return View.VISIBLE;
    }
}
