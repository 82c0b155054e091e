/*
 * Links each of the eight suppliers to an Android string resource id, fixed when the constant is
 * built. getTextId returns that id, and callers turn it into displayed text through resources.
 */
package via.rider.frontend.entity.ride;

import androidx.annotation.StringRes;

import hannover.rider.R;

/**
 * Who runs a ride. Each supplier names the string the app shows for it.
 */
public enum RideSupplier {
    VIA(R.string.ride_supplier_via),
    VIA_EXPRESS(R.string.ride_supplier_via_express),
    VIA_PRIVATE(R.string.ride_supplier_via_private),
    SHARED_TAXI(R.string.ride_supplier_shared_taxi),
    FLEX(R.string.ride_supplier_flex),
    PUBLIC_TRANSPORT(R.string.ride_supplier_public_transport),
    AUTONOMOUS_VEHICLE(R.string.ride_supplier_autonomous_vehicle),
    ST(R.string.ride_supplier_st);

    @StringRes
    private final int mTextId;

    RideSupplier(@StringRes int textId) {
        mTextId = textId;
    }

    @StringRes
    public int getTextId() {
        return mTextId;
    }
}
