package via.rider.statemachine.payload

import via.rider.frontend.entity.ride.recurring.BookingTypeEnum
import via.rider.frontend.response.PrescheduledTimeslotsResponse
import via.rider.model.BookingFlowStepsLoaderMode

/**
 * Extends [PrescheduleStatePayload] to carry additional parameters required for requesting timeslots.
 */
class RequestingTimeslotsStatePayload : PrescheduleStatePayload {
    companion object {
        /**
         * Single empty method used when none are supplied, so one timeslots request is still made.
         */
        private const val DEFAULT_TIMESLOTS_PARAM = ""
    }

    /**
     * Same defaults as the armed constructor: get-city phase first, spinner shown, one default
     * method, no responses yet.
     */
    constructor() {
        requestPhase = RequestPhase.SEND_GET_CITY
        isSpinnerMode = true
        supportedTimeslotsMethods = listOf(DEFAULT_TIMESLOTS_PARAM)
        timeslotsResponses = HashMap()
    }

    /**
     * Constructor for arming the state machine with the payload.
     * @param proposalStatePayload The base payload for proposal.
     * @param shouldGetCityFirst Indicates whether the city should be requested before the timeslots.
     */
    constructor(
        proposalStatePayload: ProposalStatePayload,
        shouldGetCityFirst: Boolean,
    ) : this(proposalStatePayload, listOf(DEFAULT_TIMESLOTS_PARAM), null, shouldGetCityFirst)

    /**
     * Constructor for arming the state machine with the payload.
     * @param proposalStatePayload The base payload for proposal.
     * @param supportedTimeslotsMethods Supported timeslots methods; one timeslots request is made per method.
     * @param shouldGetCityFirst Indicates whether the city should be requested before the timeslots.
     * @param bookingTypes List of [BookingTypeEnum]
     */
    constructor(
        proposalStatePayload: ProposalStatePayload,
        supportedTimeslotsMethods: List<String>?,
        bookingTypes: List<BookingTypeEnum>?,
        shouldGetCityFirst: Boolean,
    ) : super(proposalStatePayload) {
        // Each non-null property needs a value in every constructor, so the defaults are set
        // before the overrides below.
        requestPhase = RequestPhase.SEND_GET_CITY
        isSpinnerMode = true
        this.supportedTimeslotsMethods = listOf(DEFAULT_TIMESLOTS_PARAM)
        timeslotsResponses = HashMap()
        // A null list keeps the one-entry default. An empty list is kept as given, which means
        // zero requests to make.
        if (supportedTimeslotsMethods != null) {
            this.supportedTimeslotsMethods = supportedTimeslotsMethods
        }

        // If shouldGetCityFirst is false, the get-city phase is skipped
        requestPhase =
            if (shouldGetCityFirst) RequestPhase.SEND_GET_CITY else RequestPhase.SEND_TIMESLOTS
        // Counted after the null fallback. Null methods give 1, and listOf("a", "b") gives 2.
        numOfTimeslotsRequestsToMake = this.supportedTimeslotsMethods.size
        this.bookingTypes = bookingTypes
        // Always SCHEDULE_SKELETON here, unlike the methods payload, where the caller picks the
        // mode.
        setBookingFlowStepsLoaderMode(BookingFlowStepsLoaderMode.SCHEDULE_SKELETON)
    }

    /**
     * Used to track timeslots requests' phases.
     */
    enum class RequestPhase {
        SEND_GET_CITY,
        SEND_TIMESLOTS,
        ALL_SENT,
    }

    /**
     * Tracks the current phase of timeslots requests.
     */
    var requestPhase: RequestPhase

    /**
     * If true, only a spinner is displayed.
     */
    var isSpinnerMode: Boolean

    /**
     * Supported timeslots methods; one timeslots request is made per method.
     */
    var supportedTimeslotsMethods: List<String>
    var timeslotsResponses: HashMap<String, PrescheduledTimeslotsResponse>
    /**
     * Counters start at zero for each new payload.
     */
    var numOfTimeslotsResponseErrors = 0
    var numOfTimeslotsResponses = 0
    var numOfTimeslotsRequestsToMake = 0
    var bookingTypes: List<BookingTypeEnum>? = null
}
