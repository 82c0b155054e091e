package via.rider.statemachine.payload

import via.rider.model.BookingFlowStepsLoaderMode

/**
 * Extends [PrescheduleStatePayload] to carry additional parameters required for requesting timeslots methods.
 */
class RequestingTimeslotsMethodsStatePayload : PrescheduleStatePayload {
    /**
     * Starts at the get-city phase with no method chosen and only a spinner shown; no proposal
     * payload is passed to the base.
     */
    constructor() {
        requestPhase = RequestPhase.SEND_GET_CITY
        timeslotMethod = ""
        isSpinnerMode = true
    }

    /**
     * Constructor for arming the state machine with the payload.
     * @param proposalStatePayload The base payload for proposal.
     * @param shouldGetCityFirst Indicates whether the city should be requested before the timeslots methods.
     * @param bookingFlowStepsLoaderMode Booking Flow steps loader mode.
     */
    constructor(
        proposalStatePayload: ProposalStatePayload,
        shouldGetCityFirst: Boolean,
        bookingFlowStepsLoaderMode: BookingFlowStepsLoaderMode
    ) : super(proposalStatePayload) {
        // Every non-null property must be assigned in each constructor before use, so defaults
        // come first and requestPhase is then overwritten.
        requestPhase = RequestPhase.SEND_GET_CITY
        timeslotMethod = ""
        isSpinnerMode = true

        // If shouldGetCityFirst is false, the get-city phase is skipped
        requestPhase =
            if (shouldGetCityFirst) RequestPhase.SEND_GET_CITY else RequestPhase.SEND_TIMESLOTS_METHODS
        setBookingFlowStepsLoaderMode(bookingFlowStepsLoaderMode)
    }

    /**
     * Used to track timeslots methods requests' phases.
     */
    enum class RequestPhase {
        /**
         * Declared in request order; when get-city is skipped, requesting starts at
         * SEND_TIMESLOTS_METHODS.
         */
        SEND_GET_CITY,
        SEND_TIMESLOTS_METHODS,
        ALL_SENT,
    }

    /**
     * Tracks the current phase of timeslots methods requests.
     */
    var requestPhase: RequestPhase

    /**
     * Timeslots method to request.
     */
    var timeslotMethod: String

    /**
     * If true, only a spinner is displayed.
     */
    var isSpinnerMode: Boolean
}
