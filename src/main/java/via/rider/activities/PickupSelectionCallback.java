/*
 * Once credentials are available, asks the server for the pickup whitelist of the chosen polygon
 * in the activity's city. WhitelistResponseListener reads this object's activity and location back
 * to handle the answer.
 */
package via.rider.activities;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.location.ManualSelectionWhitelistType;
import via.rider.frontend.entity.location.LocationPolygon;
import via.rider.frontend.request.ManualSelectionWhitelistsRequest;
import via.statemachine.utils.ActionCallback;

class PickupSelectionCallback implements ActionCallback<AuthCredentials> {
    final MapActivity mapActivity;
    final LocationPolygon location;

    PickupSelectionCallback(MapActivity mapActivity, LocationPolygon location) {
        this.mapActivity = mapActivity;
        this.location = location;
    }

    @Override
    public void call(AuthCredentials authCredentials) {
        // Only the polygon id is sent; success goes to WhitelistResponseListener and errors go to
        // a new BookFlowErrorListener bound to the same activity.
        ManualSelectionWhitelistsRequest request = new ManualSelectionWhitelistsRequest(authCredentials, location.getId(), mapActivity.getCityId(), mapActivity.getClientInfo(), ManualSelectionWhitelistType.PICKUP, new WhitelistResponseListener(this), mapActivity.new BookFlowErrorListener());
        request.send();
    }
}
