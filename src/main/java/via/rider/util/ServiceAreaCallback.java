package via.rider.util;

import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.infra.logging.ViaLogger;

/**
 * Receives the service area (the city's polygons) a service area request answered with.
 * Subclasses do their work after calling {@code super}, which logs what arrived.
 */
public abstract class ServiceAreaCallback {

    private static final ViaLogger logger = ViaLogger.getLogger(ServiceAreaCallback.class);

    public void onServiceAreaReceived(ServiceAreaResponse response) {
        logger.debug("service area received: " + (response != null && response.getPolygonList() != null
                ? response.getPolygonList().size() + " polygons" : "none"));
    }
}
