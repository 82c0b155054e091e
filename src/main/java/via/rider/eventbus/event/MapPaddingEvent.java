package via.rider.eventbus.event;

/**
 * The map is to get this bottom padding (-1: no padding).
 */
public class MapPaddingEvent {

    private final int paddingHeight;
    private final boolean updatePadding;

    public MapPaddingEvent(int paddingHeight, boolean updatePadding) {
        this.paddingHeight = paddingHeight;
        this.updatePadding = updatePadding;
    }

    public int getPaddingHeight() {
        return paddingHeight;
    }

    public boolean shouldUpdatePadding() {
        return updatePadding;
    }
}
