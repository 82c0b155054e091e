package via.rider.util;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Sizes the address suggestions list inside the address sheet. Expanded, the list takes the
 * height the sheet's other rows leave free within the maximum height and scrolls in it;
 * collapsed, it wraps its items, is scrolled back to the top and stops scrolling.
 */
public class AddressListController {

    private final ViewGroup container;
    private final RecyclerView list;
    private final int maxHeight;
    private final ScrollCallback scrollCallback;
    private boolean expanded;

    public AddressListController(@NonNull ViewGroup container, @NonNull RecyclerView list, int maxHeight,
                                 @NonNull ScrollCallback scrollCallback) {
        this.container = container;
        this.list = list;
        this.maxHeight = maxHeight;
        this.scrollCallback = scrollCallback;
        // the rows' heights are known once the sheet is laid out: the expanded list is sized again then
        container.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (expanded && bottom - top != oldBottom - oldTop) {
                container.post(this::refresh);
            }
        });
    }

    public void expand() {
        expanded = true;
        list.setNestedScrollingEnabled(true);
        scrollCallback.startScroll();
        refresh();
    }

    public void collapse() {
        expanded = false;
        scrollCallback.stopScroll();
        list.scrollToPosition(0);
        list.setNestedScrollingEnabled(false);
        refresh();
    }

    /**
     * Applies the list height for the current mode again, after the rows around it changed.
     */
    public void refresh() {
        ViewGroup.LayoutParams params = list.getLayoutParams();
        if (params == null) {
            return;
        }
        int height;
        if (expanded) {
            int otherRowsHeight = container.getHeight() - list.getHeight();
            height = Math.max(0, maxHeight - otherRowsHeight);
        } else {
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        if (params.height != height) {
            params.height = height;
            list.setLayoutParams(params);
        }
    }
}
