package via.rider.callbacks;

import android.view.View;

/**
 * Interface that provides the sticky footer view.
 */
public interface StickyFooterHost {
    /**
     * @return The view that can be populated in the sticky footer.
     */
    View getStickyFooterView();
}
