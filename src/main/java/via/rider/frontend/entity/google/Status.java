package via.rider.frontend.entity.google;

/**
 * Status of an answer from the Google web services, as sent in its "status" key.
 */
public enum Status {
    OK,
    ZERO_RESULTS,
    OVER_QUERY_LIMIT,
    OVER_DAILY_LIMIT,
    REQUEST_DENIED,
    INVALID_REQUEST,
    NOT_FOUND,
    UNKNOWN_ERROR
}
