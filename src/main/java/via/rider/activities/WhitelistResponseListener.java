/*
 * Handles the pickup whitelist reply. When the service is active, it stores the polygon, the
 * PICKUP type and the returned locations on MapActivity, then opens the manual selection dialog
 * from those fields. Otherwise it shows the server's inactive-service header and body.
 */
package via.rider.activities;

import via.rider.frontend.entity.location.ManualSelectionWhitelistType;
import via.rider.frontend.response.ManualSelectionWhitelistsResponse;
import via.rider.infra.frontend.listeners.ResponseListener;

class WhitelistResponseListener implements ResponseListener<ManualSelectionWhitelistsResponse> {
    final PickupSelectionCallback pickupCallback;

    WhitelistResponseListener(PickupSelectionCallback pickupCallback) {
        this.pickupCallback = pickupCallback;
    }

    @Override
    public void onResponse(ManualSelectionWhitelistsResponse response) {
        // Logged on both branches, before the active check.
        MapActivity.logger.debug("onSetPickUp ManualSelectionWhitelistsRequest: " + response.getLocations().toString());
        if (response.isServiceActive()) {
            pickupCallback.mapActivity.pickupLocation = pickupCallback.location;
            pickupCallback.mapActivity.manualSelectionType = ManualSelectionWhitelistType.PICKUP;
            pickupCallback.mapActivity.rideProposals = response.getLocations();
            pickupCallback.mapActivity.openManualSelectionDialog(pickupCallback.mapActivity.manualSelectionType, pickupCallback.mapActivity.rideProposals);
            // Returning here keeps the inactive message from also showing.
            return;
        }
        pickupCallback.mapActivity.showMessageDialog(response.getServiceInactiveErrorHeader(), response.getServiceInactiveErrorBody());
    }
}
