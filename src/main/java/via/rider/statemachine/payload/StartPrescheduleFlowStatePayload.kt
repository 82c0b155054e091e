package via.rider.statemachine.payload

import via.rider.model.BookingFlowStepsLoaderMode

/**
 * Payload for starting the Preschedule flow.
 */
class StartPrescheduleFlowStatePayload : PrescheduleStatePayload {
    /**
     * No loader mode is set by this class.
     */
    constructor()

    /**
     * Constructor for arming the state machine with the payload.
     * @param proposalStatePayload The base payload for proposal.
     * @param bookingFlowStepsLoaderMode Booking Flow steps loader mode.
     */
    constructor(proposalStatePayload: ProposalStatePayload, bookingFlowStepsLoaderMode: BookingFlowStepsLoaderMode) : super(proposalStatePayload) {
        // Set after the super constructor runs, so this value replaces any mode the base assigned.
        setBookingFlowStepsLoaderMode(bookingFlowStepsLoaderMode)
    }
}
