package via.smvvm.dimensions;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.Collections;
import java.util.List;

/**
 * Works out the space a view takes from the screen's edges from where it lies in its parent: a
 * view in the upper half takes from the TOP down to its bottom edge, a view in the lower half
 * takes from the BOTTOM up to its top edge. A view that is not visible, or that spans its parent's height, takes none.
 */
public final class DimensionResolver {

    private DimensionResolver() {
    }

    public static List<DimensionValue> resolve(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // a view over its parent's whole height (the floating pin over the map) lies at neither edge: it follows the
        // padding (its margins) and takes none, or its own margins would flip it between TOP and BOTTOM
        if (view.getLayoutParams() != null && view.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT) {
            return null;
        }
        ViewParent parent = view.getParent();
        int parentHeight = parent instanceof View ? ((View) parent).getHeight() : view.getRootView().getHeight();
        int top = view.getTop();
        int bottom = view.getBottom();
        DimensionValue dimension;
        if (top + bottom <= parentHeight) {
            dimension = new DimensionValue(view.getClass(), DimensionType.TOP, bottom, 0);
        } else {
            dimension = new DimensionValue(view.getClass(), DimensionType.BOTTOM, Math.max(0, parentHeight - top), 0);
        }
        return Collections.singletonList(dimension);
    }
}
