package via.rider.statemachine.payload;

import via.rider.frontend.response.ValidatePrescheduledRideResponse;

/**
 * Payload of the state that processes the validation of a prescheduled ride; it is armed with the
 * validation response to process.
 */
public class ProcessingValidatePrescheduleRideResponseStatePayload extends PrescheduleStatePayload {

    public ProcessingValidatePrescheduleRideResponseStatePayload() {
    }

    public ProcessingValidatePrescheduleRideResponseStatePayload(ProposalStatePayload proposalStatePayload,
                                                                 ValidatePrescheduledRideResponse validatePrescheduledRideResponse) {
        super(proposalStatePayload);
        setValidatePrescheduledRideResponse(validatePrescheduledRideResponse);
    }
}
