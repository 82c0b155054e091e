/*
 * Takes the geocoding result for a deeplink's pickup address, writes it into the shared deeplink
 * and has MapActivity apply the pickup.
 */
package via.rider.activities;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

import via.rider.callbacks.GeocodeResultListener;
import via.rider.util.LocationUtils2;

class LocationResolvedCallback implements GeocodeResultListener {
    final ProposalDeeplinkCallback proposalCallback;

    LocationResolvedCallback(ProposalDeeplinkCallback proposalCallback) {
        this.proposalCallback = proposalCallback;
    }

    @Override
    public void onLocationSelected(@Nullable LatLng latLng) {
        // A null result is replaced by the default location rather than stored as null.
        proposalCallback.deeplink.setPickupLatLng(latLng != null ? LocationUtils2.fromGoogleLatLng(latLng) : DefaultLocations.getDefaultLocation());
        // Marked resolved on both branches, including when the default location was substituted.
        proposalCallback.deeplink.setAddressResolved(true);
        proposalCallback.mapActivity.applyPickupDeeplink(proposalCallback.deeplink);
    }
}
