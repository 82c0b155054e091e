package via.rider.ui.dialogs;

import androidx.annotation.Nullable;

/**
 * The bus station dialog for a proposal: the public transport information of the ride (shown as
 * the title when it is text) and the description of the pickup station.
 */
public class BusStationDialogData extends BusStationDialog {

    public BusStationDialogData() {
    }

    public BusStationDialogData(@Nullable Object publicTransportInfo, @Nullable String description, @Nullable Listener listener) {
        this.title = publicTransportInfo instanceof CharSequence ? (CharSequence) publicTransportInfo : null;
        this.description = description;
        this.listener = listener;
    }
}
