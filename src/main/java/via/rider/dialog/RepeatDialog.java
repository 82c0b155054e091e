/*
 * Shows a floating dialog whose subtitle is the ride date in the device's medium date format, and
 * whose list holds the given recurring options. The current option and the listener go to the
 * list's adapter. All state arrives through the constructor and is only read in onCreate, so it
 * must be set before the dialog is shown. The close icon goes through close(), which dismisses
 * only if the activity is not finishing and the dialog is showing.
 */
package via.rider.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;
import java.util.List;

import hannover.rider.R;

import via.rider.adapters.RecurringOptionsAdapter;
import via.rider.frontend.entity.ride.recurring.RecurringOption;
import via.rider.infra.dialog.BaseDialog;

/**
 * Lets the rider choose how a scheduled ride repeats. The picked option goes to the listener,
 * which closes the dialog.
 */
public class RepeatDialog extends BaseDialog {

    private final Activity activity;
    private final RecurringOptionsAdapter.OnOptionSelectedListener listener;
    @Nullable
    private final RecurringOption selectedOption;
    @Nullable
    private final Date rideDate;
    private final List<RecurringOption> options;

    public RepeatDialog(Activity activity, RecurringOptionsAdapter.OnOptionSelectedListener listener,
                        @Nullable RecurringOption selectedOption, @Nullable Date rideDate,
                        List<RecurringOption> options) {
        super(activity, R.style.CustomDialogThemeFloating);
        this.activity = activity;
        this.listener = listener;
        this.selectedOption = selectedOption;
        this.rideDate = rideDate;
        this.options = options;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_options_list);

        TextView subtitle = findViewById(R.id.tvOptionsSubtitle);
        // When rideDate is null the text is set to null, so the subtitle stays empty instead of
        // formatting a missing date.
        subtitle.setText(rideDate != null ? DateFormat.getMediumDateFormat(activity).format(rideDate) : null);

        RecyclerView list = findViewById(R.id.rvOptions);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter reports selections to the listener; this class adds no selection handling of
        // its own.
        list.setAdapter(new RecurringOptionsAdapter(options, selectedOption, listener));
        // The icon routes through close() rather than calling dismiss() directly, so the finishing
        // and showing checks apply to it too.
        findViewById(R.id.ivCloseIcon).setOnClickListener(v -> close());
    }

    /**
     * Dismisses only while showing and while the activity is not finishing.
     */
    public void close() {
        if (!activity.isFinishing() && isShowing()) {
            dismiss();
        }
    }
}
