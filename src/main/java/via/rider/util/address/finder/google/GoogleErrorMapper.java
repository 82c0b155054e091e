/*
 * Turns a geocode Status into a RuntimeException whose message names the status, first logging a
 * line for each known failure status.
 */
package via.rider.util.address.finder.google;

import via.rider.frontend.entity.google.Status;
import via.rider.infra.logging.ViaLogger;

class GoogleErrorMapper {

    private static final ViaLogger logger = ViaLogger.getLogger(GoogleErrorMapper.class);

    static RuntimeException toError(Status status) {
        // A null status yields the fixed UNKNOWN_ERROR message. Any other status, including one
        // with no case here, puts its name in the message; for example, ZERO_RESULTS gives "Google
        // Geocode Failed with ZERO_RESULTS".
        if (status != null) {
            switch (status) {

                case OVER_QUERY_LIMIT:
                    logger.error("Query quota exceeded error in google predictions web api");
                    break;
                case REQUEST_DENIED:
                    logger.error("Request denied in google predictions web api");
                    break;
                case ZERO_RESULTS:
                    logger.error("Zero results from google predictions web api for type address");
                    break;
                case INVALID_REQUEST:
                    logger.error("Invalid Request for url");
                    break;
                case UNKNOWN_ERROR:
                    logger.error("Unknown Error");
                    break;
            }
        } else {
            logger.error("Unknown Error");
            return new RuntimeException("Google Geocode Failed with UNKNOWN_ERROR");
        }

        return new RuntimeException("Google Geocode Failed with "
                + status.name());
    }
}
