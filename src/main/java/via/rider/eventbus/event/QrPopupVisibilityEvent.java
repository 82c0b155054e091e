package via.rider.eventbus.event;

/**
 * The QR code popup was shown or hidden.
 */
public class QrPopupVisibilityEvent {

    private final boolean visible;

    public QrPopupVisibilityEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
