/*
 * Maps layout resource ids and root tags to binding classes, in both directions. The single-view
 * getDataBinder first sends two layouts on to the array overload, then requires a non-null root
 * tag. For each of eleven known layouts, it returns a new binding when the tag equals the expected
 * string and throws otherwise. The array overload does the same with the first root's tag for
 * three layouts, plus one layout that needs no tag. getLayoutId reverses the tag check, and
 * convertBrIdToString names variable ids; unmatched layout ids, tags and variable ids give null or
 * 0, though a null tag throws first.
 */
package via.rider.databinding;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import hannover.rider.R;

/**
 * The app's data-binding mapper, as the data-binding compiler writes it: it knows the layouts that
 * use data binding and creates their binding classes. A layout's root carries the tag
 * "layout/&lt;name&gt;_0"; the binding is made only when the inflated root has that tag. Merge layouts
 * (several roots) are bound through {@link #getDataBinder(DataBindingComponent, View[], int)}.
 * androidx.databinding.DataBinderMapperImpl adds it.
 */
public class RiderDataBinderMapper extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Checked before the tag test: both layouts are bound as multi-root, so the view is
        // wrapped in a one-element array; for layout_immediate_prebooking_shadow_view this also
        // means a root without a tag is accepted.
        if (layoutId == R.layout.layout_immediate_prebooking_shadow_view || layoutId == R.layout.ticket_button_new_layout) {
            // Bindings made for several roots, here inflated with one.
            return getDataBinder(component, new View[]{view}, layoutId);
        }
        // Every other layout id, known or not, needs a tag: with a null tag, even an id this
        // mapper does not handle throws instead of returning null.
        Object tag = view.getTag();
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        if (layoutId == R.layout.activity_map_new) {
            // The tag must equal the literal exactly; under R.layout.activity_map_new a root
            // tagged layout/activity_map_new_1 reaches the throw below, while
            // layout/activity_map_new_0 yields a RideMapBindingImpl.
            if ("layout/activity_map_new_0".equals(tag)) {
                return new RideMapBindingImpl(component, view);
            }
            // The message carries the tag received, which shows what the root carried in place of
            // the expected one.
            throw new IllegalArgumentException("The tag for activity_map_new is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.layout_proposal) {
            if ("layout/layout_proposal_0".equals(tag)) {
                return new ProposalsBottomSheetBindingImpl(component, view);
            }
            throw new IllegalArgumentException("The tag for layout_proposal is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.layout_proposals_bottom_sheet) {
            if ("layout/layout_proposals_bottom_sheet_0".equals(tag)) {
                return new LayoutProposalsBottomSheetBindingImpl(component, view);
            }
            throw new IllegalArgumentException("The tag for layout_proposals_bottom_sheet is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.layout_proposals_sheet_header) {
            if ("layout/layout_proposals_sheet_header_0".equals(tag)) {
                return new TrackingHeaderBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for layout_proposals_sheet_header is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.layout_map_toolbar) {
            if ("layout/layout_map_toolbar_0".equals(tag)) {
                return new MapToolbarBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for layout_map_toolbar is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.trip_support_button_layout) {
            if ("layout/trip_support_button_layout_0".equals(tag)) {
                return new TripSupportBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for trip_support_button_layout is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.pickup_dropoff_bottom_layout) {
            if ("layout/pickup_dropoff_bottom_layout_0".equals(tag)) {
                // pickup_dropoff_bottom_layout is bound by RideBottomSheetBinding; class names
                // here need not echo layout names, so trace a layout through this table rather
                // than by name.
                return new RideBottomSheetBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for pickup_dropoff_bottom_layout is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.origin_confirm_button_layout) {
            if ("layout/origin_confirm_button_layout_0".equals(tag)) {
                return new OriginConfirmButtonLayoutBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for origin_confirm_button_layout is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.add_remove_passengers_layout) {
            if ("layout/add_remove_passengers_layout_0".equals(tag)) {
                return new AddRemovePassengersLayoutBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for add_remove_passengers_layout is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.pickup_dropoff_floating_bubble_layout) {
            if ("layout/pickup_dropoff_floating_bubble_layout_0".equals(tag)) {
                return new PickupDropoffBindingImpl(component, view);
            }
            throw new IllegalArgumentException("The tag for pickup_dropoff_floating_bubble_layout is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.poi_selection_layout) {
            if ("layout/poi_selection_layout_0".equals(tag)) {
                return new PoiSelectionBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for poi_selection_layout is invalid. Received: " + tag);
        }
        // Reached only with a non-null tag and a layout id that none of the branches handle.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Guards the views[0] read below; a null or empty array yields null for any layout id, the
        // tagless one included.
        if (views == null || views.length == 0) {
            return null;
        }
        if (layoutId == R.layout.layout_immediate_prebooking_shadow_view) {
            // Its binding maps no views, so its root carries no layout tag.
            return new ProposalBinding(component, views);
        }
        // Only the first root's tag is read; the other roots of a multi-root layout are not
        // checked here.
        Object tag = views[0].getTag();
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        // Reached directly or from the single-view overload with a one-element array; either way
        // the first root must carry layout/ticket_button_new_layout_0.
        if (layoutId == R.layout.ticket_button_new_layout) {
            if ("layout/ticket_button_new_layout_0".equals(tag)) {
                // SwitchCardBinding, like the other array-built bindings, receives all roots, not
                // only the one whose tag was checked.
                return new SwitchCardBinding(component, views);
            }
            throw new IllegalArgumentException("The tag for ticket_button_new_layout is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.idle_bottom_buttons_layout) {
            if ("layout/idle_bottom_buttons_layout_0".equals(tag)) {
                return new ActionPanelBinding(component, views);
            }
            throw new IllegalArgumentException("The tag for idle_bottom_buttons_layout is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.layout_floating_pin_view) {
            if ("layout/layout_floating_pin_view_0".equals(tag)) {
                return new FloatingBubbleBinding(component, views);
            }
            throw new IllegalArgumentException("The tag for layout_floating_pin_view is invalid. Received: " + tag);
        }
        // Layouts handled by the single-view overload are not listed here, so passing one of them
        // as an array returns null after the tag check rather than a binding.
        return null;
    }

    /**
     * Inverse of the tag checks, covering all fifteen layouts of both getDataBinder overloads:
     * layout/poi_selection_layout_0 gives R.layout.poi_selection_layout, while a null, unknown or
     * misnumbered tag gives 0, which no resource id uses.
     */
    @Override
    public int getLayoutId(String tag) {
        // A switch on a null String would throw NullPointerException, so null is answered first.
        if (tag == null) {
            return 0;
        }
        switch (tag) {
            case "layout/activity_map_new_0":
                return R.layout.activity_map_new;
            case "layout/layout_proposal_0":
                return R.layout.layout_proposal;
            case "layout/layout_proposals_bottom_sheet_0":
                return R.layout.layout_proposals_bottom_sheet;
            case "layout/layout_proposals_sheet_header_0":
                return R.layout.layout_proposals_sheet_header;
            case "layout/layout_map_toolbar_0":
                return R.layout.layout_map_toolbar;
            case "layout/trip_support_button_layout_0":
                return R.layout.trip_support_button_layout;
            case "layout/pickup_dropoff_bottom_layout_0":
                return R.layout.pickup_dropoff_bottom_layout;
            case "layout/origin_confirm_button_layout_0":
                return R.layout.origin_confirm_button_layout;
            case "layout/add_remove_passengers_layout_0":
                return R.layout.add_remove_passengers_layout;
            case "layout/pickup_dropoff_floating_bubble_layout_0":
                return R.layout.pickup_dropoff_floating_bubble_layout;
            case "layout/poi_selection_layout_0":
                return R.layout.poi_selection_layout;
            case "layout/layout_immediate_prebooking_shadow_view_0":
                return R.layout.layout_immediate_prebooking_shadow_view;
            case "layout/ticket_button_new_layout_0":
                return R.layout.ticket_button_new_layout;
            case "layout/idle_bottom_buttons_layout_0":
                return R.layout.idle_bottom_buttons_layout;
            case "layout/layout_floating_pin_view_0":
                return R.layout.layout_floating_pin_view;
            default:
                return 0;
        }
    }

    /**
     * The names of the layout variables by their ids (the ids setVariable takes in the bindings
     * above).
     */
    @Override
    public String convertBrIdToString(int id) {
        // Id 0 is _all, the data-binding id that stands for every property; any id not listed, 9
        // included, gives null.
        switch (id) {
            case 0:
                return "_all";
            case 1:
                return "mapViewModel";
            case 2:
                return "bookingMarkersViewModel";
            case 3:
                return "rideInfoViewModel";
            case 4:
                return "supportViewModel";
            case 5:
                return "locationViewModel";
            case 6:
                return "bottomSheetViewModel";
            case 7:
                return "pinViewModel";
            case 8:
                return "tripViewModel";
            case 10:
                return "prescheduleViewModel";
            case 11:
                return "proposalViewModel";
            case 12:
                return "inRideViewModel";
            case 13:
                return "toolbarViewModel";
            default:
                return null;
        }
    }
}
