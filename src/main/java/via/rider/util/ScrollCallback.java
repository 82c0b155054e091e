package via.rider.util;

/**
 * Told by {@link AddressListController} when the list's scrolling should stop (the sheet
 * collapses) and when it may scroll again (the sheet expands).
 */
public interface ScrollCallback {

    void stopScroll();

    void startScroll();
}
