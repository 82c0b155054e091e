/*
 * Formats the offered days as medium-style dates in the device's locale and lists them in a
 * single-choice list, one row per day in the same order, so a row position indexes straight back
 * into days. The current end date is pre-checked only when it equals one of the days. A tap
 * dismisses and reports the Date at that position; the close icon only dismisses.
 */
package via.rider.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import hannover.rider.R;

import via.rider.infra.dialog.BaseDialog;

/**
 * Lets the rider choose the last day of a recurring ride among the days the schedule offers; the
 * current end date is checked. A pick goes to the listener and closes the dialog.
 */
public class EndDateDialog extends BaseDialog {

    public interface Listener {
        void onEndDateSelected(Date date);
    }

    private final Activity activity;
    private final List<Date> days;
    @Nullable
    private final Date endDate;
    private final Listener listener;

    public EndDateDialog(Activity activity, List<Date> days, @Nullable Date endDate, Listener listener) {
        super(activity, R.style.CustomDialogThemeFloating);
        this.activity = activity;
        // A null list becomes an empty one, so onCreate shows an empty list instead of failing in
        // its loop.
        this.days = days != null ? days : new ArrayList<>();
        this.endDate = endDate;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_end_date);

        List<String> labels = new ArrayList<>();
        java.text.DateFormat format = DateFormat.getMediumDateFormat(activity);
        for (Date day : days) {
            labels.add(format.format(day));
        }
        ListView list = findViewById(R.id.lvEndDates);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice, labels));
        // contains and indexOf use Date.equals, which compares milliseconds. An end date on the
        // same day but at another time of day matches no row, so nothing is checked.
        if (endDate != null && days.contains(endDate)) {
            list.setItemChecked(days.indexOf(endDate), true);
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            dismiss();
            if (listener != null) {
                // Labels were built in the order of days, so the tapped position picks the
                // matching Date.
                listener.onEndDateSelected(days.get(position));
            }
        });
        findViewById(R.id.ivCloseIcon).setOnClickListener(v -> dismiss());
    }
}
