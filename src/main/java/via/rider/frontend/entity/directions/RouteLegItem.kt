package via.rider.frontend.entity.directions

/**
 * One row of the multi-leg route list: a leg, or the header or footer row that carries the
 * requested pickup or dropoff title. Built on the client from the legs the server sends.
 */
class RouteLegItem(val multiLeg: RouteLeg? = null) {
    var header: Boolean = false
    var footer: Boolean = false
    var requestedTitle: String? = null

    val isHeader: Boolean
        get() = header

    val isFooter: Boolean
        get() = footer
}
