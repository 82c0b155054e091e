/*
 * Last branch of the proposal deeplink flow: it sets the shared deeplink's pickup to the default
 * location and asks MapActivity to apply that deeplink.
 */
package via.rider.activities;

import com.google.android.gms.maps.model.LatLng;

import via.rider.callbacks.MapClickListener;

class LocationFallbackCallback implements MapClickListener {
    final ProposalDeeplinkCallback proposalCallback;

    LocationFallbackCallback(ProposalDeeplinkCallback proposalCallback) {
        this.proposalCallback = proposalCallback;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // The clicked latLng argument is not read; the pickup always comes from DefaultLocations.
        proposalCallback.deeplink.setPickupLatLng(DefaultLocations.getDefaultLocation());
        proposalCallback.mapActivity.applyPickupDeeplink(proposalCallback.deeplink);
    }
}
