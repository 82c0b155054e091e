/*
 * Runs once service bounds arrive and applies a proposal deeplink's pickup. It uses the given
 * coordinates, else geocodes the address, else requests a location. The helper callbacks hold this
 * object and finish by applying the same, mutated deeplink.
 */
package via.rider.activities;

import android.text.TextUtils;

import java.util.List;

import via.rider.frontend.entity.location.LocationPolygon;
import via.rider.model.ProposalDeeplink;

class ProposalDeeplinkCallback implements BaseMapActivity.ServiceBoundsListener {
    final MapActivity mapActivity;
    final ProposalDeeplink deeplink;

    ProposalDeeplinkCallback(MapActivity mapActivity, ProposalDeeplink deeplink) {
        this.mapActivity = mapActivity;
        this.deeplink = deeplink;
    }

    @Override
    public void onServiceBoundsReceived(List<LocationPolygon> list) {
        if (deeplink.getPickupLatLng() != null) {
            mapActivity.applyPickupDeeplink(deeplink);
        } else if (!TextUtils.isEmpty(deeplink.getPickupAddress())) {
            mapActivity.geocodeAddress(deeplink.getPickupAddress(), new LocationResolvedCallback(this));
        } else {
            // Neither coordinates nor an address exist, so LocationFallbackCallback supplies the
            // default pickup.
            mapActivity.requestAsyncLocation(new LocationFallbackCallback(this), 5000L);
        }
    }
}
