/*
 * Holds the preschedule timeslots responses, keyed by string, together with the booking types.
 * Both constructors start with an empty timeslot method and an empty response map. The second
 * constructor then applies the caller's values.
 */
package via.rider.statemachine.payload

import via.rider.frontend.entity.ride.recurring.BookingTypeEnum
import via.rider.frontend.response.PrescheduledTimeslotsResponse

class TimeslotsStatePayload : PrescheduleStatePayload {
    constructor() {
        this.timeslotMethod = ""
        this.timeslotsResponses = HashMap()
    }

    constructor(
        proposalStatePayload: ProposalStatePayload,
        timeslotsResponses: HashMap<String, PrescheduledTimeslotsResponse>?,
        bookingTypes: List<BookingTypeEnum>?,
    ) : super(proposalStatePayload) {
        this.timeslotMethod = ""
        this.timeslotsResponses = HashMap()
        // A null map keeps the fresh empty one. A non-null map is stored as the same object, not
        // copied, so later changes made through either reference are seen by both.
        if (timeslotsResponses != null) {
            this.timeslotsResponses = timeslotsResponses
        }
        this.bookingTypes = bookingTypes
    }

    var timeslotMethod: String
    var timeslotsResponses: HashMap<String, PrescheduledTimeslotsResponse>?
    var bookingTypes: List<BookingTypeEnum>? = null
}
