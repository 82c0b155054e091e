/*
 * Enumerates the booking flow's tracked steps, each tied to a header title string resource.
 */
package via.rider.components.tracking

import hannover.rider.R

enum class BookingFlowTrackingStep(val titleId: Int) {
    DETAILS            (R.string.details_header),
    SCHEDULE           (R.string.scheduler_header),
    EXTRA_PASSENGERS   (R.string.passengers_header),
    PROPOSALS          (R.string.proposals_header);

    companion object {

        @JvmStatic
        fun containsType(type: String?): Boolean = values().any { it.name == type }

        /**
         * Checks containsType first because valueOf throws on unknown names; matching is exact and
         * case-sensitive, so "details" yields null.
         */
        @JvmStatic
        fun convertToType(type: String?): BookingFlowTrackingStep? {
            if (type != null && containsType(type)) {
                return valueOf(type)
            }
            return null
        }
    }
}
