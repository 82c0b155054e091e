package via.rider.statemachine.payload;

/**
 * Kinds of map markers a click can land on.
 */
public enum MapMarkerType {
    POI,
    MERGED_POI,
    FAVORITE
}
