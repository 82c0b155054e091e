package via.rider.managers;

/**
 * Owner of the walking routes drawn on the map, handed to the map with a route so that the route's
 * markers can be placed by the one that knows the route.
 */
public interface RouteMarkerManager {
}
