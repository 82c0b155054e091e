package via.rider.eventbus.event;

/**
 * The searching for a driver screen finished opening; its bottom part has this height, which
 * the map keeps free.
 */
public class SearchingForDriverOpenedEvent {

    private final boolean opened;
    private final Integer height;

    public SearchingForDriverOpenedEvent(boolean opened, Integer height) {
        this.opened = opened;
        this.height = height;
    }

    public boolean isOpened() {
        return opened;
    }

    public Integer getHeight() {
        return height;
    }
}
