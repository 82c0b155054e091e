/*
 * Maps each map marker or logo to two drawable resources and chooses between them on every read.
 * The choice follows the trip state machine setting from SettingsManager, which makes the
 * application instance a precondition for any getDefaultRes call.
 */
package via.rider.configurations;

import androidx.annotation.DrawableRes;

import hannover.rider.R;

import via.rider.ViaRiderApplication;
import via.rider.managers.SettingsManager;

public enum  CustomIcon {

    DESTINATION_PIN(R.drawable.marker_destination, R.drawable.ic_marker_top_destination),
    ORIGIN_PIN(R.drawable.marker_origin, R.drawable.ic_marker_top_origin),
    MARKER_DISABLED(R.drawable.marker_disabled, R.drawable.ic_marker_top_disabled),
    PICKUP_MARKER(R.drawable.pickup_marker),
    DROPOFF_MARKER(R.drawable.dropoff_marker),
    VIA_EXPRESS_MARKER(R.drawable.via_express_marker),
    VIA_EXPRESS_DROPOFF_MARKER(R.drawable.via_express_dropoff_marker),
    SHARED_TAXI_MARKER(R.drawable.shared_taxi_marker),
    MARKER_ORIGIN_TAXI(R.drawable.marker_origin_taxi, R.drawable.ic_marker_origin_taxi),
    VAN_MARKER(R.drawable.van_marker),
    TAXI_VAN_MARKER(R.drawable.taxi_marker),
    PUBLIC_TRANSPORT_VAN_ICON(R.drawable.van_pt_marker),
    APP_LOGO(R.drawable.ic_logo),
    PUBLIC_TRANSPORT_MARKER(R.drawable.public_transport_marker);

    @DrawableRes
    private int defaultRes;

    @DrawableRes
    private int defaultResNew;

    /**
     * With a single resource, both fields get the same id, so the setting never changes the result
     * for these constants.
     */
    CustomIcon(@DrawableRes int resId) {
        this.defaultRes = resId;
        this.defaultResNew = resId;
    }

    private static boolean shouldUseTripStateMachine() {
        return SettingsManager.getInstance(ViaRiderApplication.getInstance()
                .getApplicationContext()).isTripStateMachineEnabled();
    }

    public int getDefaultRes() {
        // The setting is read fresh on each call, not cached, so the same constant can return a
        // different drawable once the setting flips.
        return shouldUseTripStateMachine() ? defaultResNew : defaultRes;
    }

    CustomIcon(@DrawableRes int resId, @DrawableRes int resIdNew) {
        this.defaultRes = resId;
        this.defaultResNew = resIdNew;
    }
}
