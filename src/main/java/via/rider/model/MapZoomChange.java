package via.rider.model;

/**
 * How the map's zoom changed with the last camera move.
 */
public enum MapZoomChange {
    NONE,
    ZOOM_IN,
    ZOOM_OUT
}
