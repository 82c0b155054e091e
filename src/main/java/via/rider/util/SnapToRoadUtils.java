package via.rider.util;

import com.google.android.gms.maps.model.LatLng;

import via.rider.frontend.entity.google.SnappedPoint;
import via.rider.frontend.request.RiderBaseRequest;
import via.rider.frontend.request.google.SnapToRoadRequest;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;

/**
 * Snap To Road Utilities
 */
public final class SnapToRoadUtils {

    private static final ViaLogger logger = ViaLogger.getLogger(SnapToRoadUtils.class);

    /**
     * Reference to the Snap To Road Listener
     */
    public interface SnapToRoadListener{
        void onSnapped(LatLng origin);
        void onError(Exception e);
    }

    /**
     * Requests an external server to snap to rider point to the nearest road.
     *
     * @param origin Origin location
     * @param locationKey Key passed on to the snap to road request
     * @param snapToRoadListener Callback in case of success or error
     */
    public static RiderBaseRequest snapToRoad(LatLng origin, String locationKey, final SnapToRoadListener snapToRoadListener) {
        // A missing listener throws, since no result or error could be delivered.
        if(snapToRoadListener == null) {
            logger.error("ISnapToRoadListener must be declared");
            throw new IllegalStateException("ISnapToRoadListener must be declared");
        }

        // A null origin is reported through the listener before any request exists, and null is
        // returned, so callers must not assume a request handle.
        if (origin == null) {
            logger.error("Origin point must be declared");
            snapToRoadListener.onError(new APIError("Origin point must be declared"));
            return null;
        }

        // Creating the actual request
        RiderBaseRequest req = new SnapToRoadRequest(origin, true, locationKey)
                .createRequest(response -> {
                    logger.debug("GoogleSnapToRoadResponse: " + response);
                    // Only the first snapped point is used; a null response, a null or empty list,
                    // or a null first point is reported as an error.
                    if(response == null || response.getSnappedPoints() == null ||
                            response.getSnappedPoints().isEmpty() || response.getSnappedPoints().get(0) == null){
                        snapToRoadListener.onError(new APIError("response doesn't have all required fields"));
                        return;
                    }
                    snapToRoadListener.onSnapped(LocationUtils2.toLatLng(((SnappedPoint) response.getSnappedPoints().get(0)).getLocation()));
                }, error -> {
                    logger.debug("GoogleSnapToRoadResponse: onErrorResponse: " + error);
                    snapToRoadListener.onError(error);
                });
        req.send();
        // Returned so the caller can keep a handle on the request in flight.
        return req;
    }

}
