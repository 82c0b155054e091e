package via.rider.statemachine.payload;

import androidx.annotation.Nullable;

import via.rider.frontend.response.ValidatePrescheduledRideResponse;

/**
 * Payload of the preschedule states. It is a proposal payload that also keeps the server's
 * validation of the scheduled ride once it arrived.
 */
public class PrescheduleStatePayload extends ProposalStatePayload {
    @Nullable private ValidatePrescheduledRideResponse mValidatePrescheduledRideResponse;

    public PrescheduleStatePayload() {
    }

    /**
     * Copies the proposal data (sharing the CorePayload); from another preschedule payload the
     * validation response is carried over too.
     */
    public PrescheduleStatePayload(ProposalStatePayload proposalStatePayload) {
        super(proposalStatePayload);
        if (proposalStatePayload instanceof PrescheduleStatePayload) {
            mValidatePrescheduledRideResponse = ((PrescheduleStatePayload) proposalStatePayload).mValidatePrescheduledRideResponse;
        }
    }

    @Nullable
    public ValidatePrescheduledRideResponse getValidatePrescheduledRideResponse() {
        return mValidatePrescheduledRideResponse;
    }

    public PrescheduleStatePayload setValidatePrescheduledRideResponse(@Nullable ValidatePrescheduledRideResponse validatePrescheduledRideResponse) {
        mValidatePrescheduledRideResponse = validatePrescheduledRideResponse;
        return this;
    }

    @Override
    public String toString() {
        return "PrescheduleStatePayload{" +
                "mValidatePrescheduledRideResponse=" + mValidatePrescheduledRideResponse +
                ", " + super.toString() +
                '}';
    }
}
