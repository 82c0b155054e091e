/*
 * Builds a rounded-rectangle outline for a view, with either only its top corners, only its bottom
 * corners, or all four corners rounded. The corners that should stay square are pushed outside the
 * view's bounds.
 */
package via.rider.components;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import hannover.rider.R;

import via.rider.ViaRiderApplication;

public class ProposalsViewOutlineProvider extends ViewOutlineProvider {

    private RoundedArea area;
    private int radius;

    public ProposalsViewOutlineProvider(RoundedArea area) {
        // The radius is read once from the application resources, so later configuration changes
        // don't update an existing provider.
        this.radius = ViaRiderApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.view_default_radius);
        this.area = area;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        int topPadding = 0;
        int bottomPadding = 0;
        // the outline is extended past the opposite edge so only the requested corners are rounded
        switch (area) {
            case TOP:
                bottomPadding = radius;
                break;
            case BOTTOM:
                topPadding = radius;
                break;
        }
        // Example: TOP, height 200, radius 16 gives the rect 0..216. Its rounded bottom corners
        // fall outside the view, so only the top looks rounded. DEFAULT leaves both paddings at 0,
        // which rounds all four corners.
        outline.setRoundRect(0, 0-topPadding, view.getWidth(), view.getHeight() + bottomPadding, radius);
    }

    public enum RoundedArea {
        TOP,
        BOTTOM,
        DEFAULT
    }
}
