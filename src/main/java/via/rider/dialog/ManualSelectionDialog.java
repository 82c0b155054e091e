/*
 * A plain AlertDialog set up entirely in its constructor. The zone label becomes the title when
 * present, the message is a plural string chosen by the number of locations, and one positive
 * button dismisses. The locations are not drawn; they are kept for getLocations().
 */
package via.rider.dialog;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import java.util.List;

import hannover.rider.R;
import via.rider.frontend.entity.location.LocationPolygon;
import via.rider.frontend.entity.ride.ManualSelectionLocation;

/**
 * Welcomes the rider to a zone where pickups are made only at fixed points, telling how many
 * points the zone has.
 */
public class ManualSelectionDialog extends AlertDialog {

    @NonNull
    private final List<ManualSelectionLocation> locations;

    public ManualSelectionDialog(@NonNull Activity activity, @Nullable LocationPolygon polygon,
                                 @NonNull List<ManualSelectionLocation> locations) {
        super(activity);
        this.locations = locations;
        if (polygon != null && !TextUtils.isEmpty(polygon.getLabel())) {
            setTitle(polygon.getLabel());
        }
        // The count is passed twice, once to pick the plural form and once as the format argument.
        // One location picks the singular wording with 1 filled in, and three pick the plural
        // wording with 3.
        setMessage(activity.getResources().getQuantityString(R.plurals.manual_selection_points_message,
                locations.size(), locations.size()));
        setButton(BUTTON_POSITIVE, activity.getString(R.string.got_it), (dialog, which) -> dismiss());
    }

    @NonNull
    public List<ManualSelectionLocation> getLocations() {
        return locations;
    }
}
