package via.rider.frontend.entity.location;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import hannover.rider.R;

/**
 * Kind of a point of interest. The server sends it as a number, the constant's ordinal. Each kind
 * has a large icon for lists and an icon for the selection popup.
 */
public enum PoiType {
    GENERAL(R.drawable.ic_poi_general, R.drawable.ic_poi_popup_general),
    AIRPORT(R.drawable.ic_airport, R.drawable.ic_poi_popup_airport),
    STATION(R.drawable.ic_poi_station, R.drawable.ic_poi_popup_station),
    PARK_AND_RIDE(R.drawable.ic_poi_park_and_ride, R.drawable.ic_poi_popup_park_and_ride);

    @DrawableRes
    private final int mPoiIconResIdBig;
    @DrawableRes
    private final int mPopupIconResId;

    PoiType(@DrawableRes int poiIconResIdBig, @DrawableRes int popupIconResId) {
        mPoiIconResIdBig = poiIconResIdBig;
        mPopupIconResId = popupIconResId;
    }

    /**
     * The type whose ordinal the text holds, or null when it is empty, not a number or out of
     * range.
     */
    @Nullable
    public static PoiType safeParseInt(@Nullable String value) {
        if (value == null) {
            return null;
        }
        try {
            int ordinal = Integer.parseInt(value.trim());
            PoiType[] types = values();
            return ordinal >= 0 && ordinal < types.length ? types[ordinal] : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @DrawableRes
    public int getPoiIconResIdBig() {
        return mPoiIconResIdBig;
    }

    @DrawableRes
    public int getPopupIconResId() {
        return mPopupIconResId;
    }
}
