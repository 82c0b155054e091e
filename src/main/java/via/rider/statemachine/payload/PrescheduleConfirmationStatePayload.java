/*
 * Preschedule payload that also keeps the response for the booked ride. Its constructor copies the
 * proposal data through the parent constructor, which also carries over the validation response
 * when the source is already a preschedule payload.
 */
package via.rider.statemachine.payload;

import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.response.PrescheduledRecurringRideResponse;

/**
 * Payload of the preschedule confirmation: the booked ride's response, whose title and texts the
 * confirmation shows.
 */
public class PrescheduleConfirmationStatePayload extends PrescheduleStatePayload {
    /**
     * Read and written by Jackson under the JSON key prescheduledRecurringRideResponse. There is
     * no setter, so only the constructor or Jackson sets it.
     */
    @JsonProperty("prescheduledRecurringRideResponse")
    private PrescheduledRecurringRideResponse mPrescheduledRecurringRideResponse;

    /**
     * Used for deserialization; the response stays null until Jackson fills it.
     */
    public PrescheduleConfirmationStatePayload() {
    }

    public PrescheduleConfirmationStatePayload(ProposalStatePayload proposalStatePayload,
                                               PrescheduledRecurringRideResponse prescheduledRecurringRideResponse) {
        super(proposalStatePayload);
        mPrescheduledRecurringRideResponse = prescheduledRecurringRideResponse;
    }

    public PrescheduledRecurringRideResponse getPrescheduledRecurringRideResponse() {
        return mPrescheduledRecurringRideResponse;
    }

    @Override
    public String toString() {
        // Prints this payload's response first, then the parent's text.
        return "PrescheduleConfirmationStatePayload{" +
                "mPrescheduledRecurringRideResponse=" + mPrescheduledRecurringRideResponse +
                ", " + super.toString() +
                '}';
    }
}
