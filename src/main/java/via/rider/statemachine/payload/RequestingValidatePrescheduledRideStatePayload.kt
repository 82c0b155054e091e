package via.rider.statemachine.payload

import via.rider.components.timepicker.timeslots.RideSchedule

class RequestingValidatePrescheduledRideStatePayload : PrescheduleStatePayload {
    /**
     * Leaves both fields null.
     */
    constructor()

    /**
     * Used for Preschedule flow, arming the state machine with the payload.
     */
    constructor(
        proposalStatePayload: ProposalStatePayload,
        rideSchedule: RideSchedule?,
        selectedTimeslotMethod: String?,
    ) : super(proposalStatePayload) {
        // Both may be null and are stored unchecked.
        this.selectedTimeslotMethod = selectedTimeslotMethod
        this.rideSchedule = rideSchedule
    }

    var selectedTimeslotMethod: String? = null // Selected timeslot method to validate against
    var rideSchedule: RideSchedule? = null // Ride schedule to validate against
}
