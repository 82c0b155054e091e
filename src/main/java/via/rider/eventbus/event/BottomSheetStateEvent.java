package via.rider.eventbus.event;

/**
 * The accepted proposal bottom sheet was expanded or collapsed.
 */
public class BottomSheetStateEvent {

    private final boolean expanded;

    public BottomSheetStateEvent(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isExpanded() {
        return expanded;
    }
}
