package via.rider.frontend.entity.directions;

/**
 * Status of a directions answer, as sent in its "status" key.
 */
public enum Status {
    OK,
    NOT_FOUND,
    ZERO_RESULTS,
    MAX_WAYPOINTS_EXCEEDED,
    MAX_ROUTE_LENGTH_EXCEEDED,
    INVALID_REQUEST,
    OVER_QUERY_LIMIT,
    OVER_DAILY_LIMIT,
    REQUEST_DENIED,
    UNKNOWN_ERROR
}
