/*
 * Listener for route drawing events: route start, each added Polyline, clearing, selection of a
 * RouteSegment, and hiding.
 */
package via.rider.callbacks2;

import com.google.android.gms.maps.model.Polyline;

import via.rider.model.RouteSegment;

public interface RoutePolylineListener {

    void onRouteStart ();

    void onPolylineAdded (Polyline polyline);

    void onRouteCleared ();

    void onRouteSelected (RouteSegment routeSegment);

    void onRouteHidden ();
}
