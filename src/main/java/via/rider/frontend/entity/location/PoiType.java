package via.rider.frontend.entity.location;

import androidx.annotation.Nullable;

/**
 * Kind of a point of interest. The server sends it as a number, the constant's ordinal.
 */
public enum PoiType {
    GENERAL,
    AIRPORT,
    STATION,
    PARK_AND_RIDE;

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
}
