/*
 * Book-flow error listener that carries a coordinate; after the base handling, it clears the
 * suggestion and progress views and continues by passing that coordinate to onDropoffSelected.
 */
package via.rider.activities;

import com.google.android.gms.maps.model.LatLng;

import via.rider.infra.frontend.error.APIError;

class PickupErrorHandler extends MapActivity.BookFlowErrorListener {
    final MapActivity mapActivity;
    final LatLng latLng;

    PickupErrorHandler(MapActivity activity, LatLng latLng) {
        // BookFlowErrorListener is an inner class of MapActivity, so this qualified super call
        // binds it to the given activity.
        activity.super();
        this.mapActivity = activity;
        this.latLng = latLng;
    }

    @Override
    public void onErrorResponse(APIError apiError) {
        super.onErrorResponse(apiError);
        MapActivity.logger.debug("BOOK_FLOW, disableViewsWhileSettingPickupDropoff 3");
        mapActivity.disableSuggestionViews();
        mapActivity.hideProgressLayout();
        mapActivity.onDropoffSelected(latLng, null);
    }
}
