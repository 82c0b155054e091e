package via.rider.exception

/**
 * A place could not be turned into an address or an address into a place; the cause, when there
 * is one, is the error of the geocoder.
 */
class GeocodeException(message: String, cause: Throwable?) : Exception(message, cause)
