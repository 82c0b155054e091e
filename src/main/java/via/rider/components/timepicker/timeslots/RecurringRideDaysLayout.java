package via.rider.components.timepicker.timeslots;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The row of weekdays a custom daily ride repeats on: one toggle for each operating day of the
 * timeslots response, kept by the name the response gives it ("MONDAY", "Mon", "mo" …). A tap on a
 * day and the preselection of a ride's weekday are reported with the names of the selected days,
 * in the order of the operating days; restoring or clearing the selection is not.
 */
public class RecurringRideDaysLayout extends LinearLayout {

    public interface OnDaysSelectedListener {
        void onDaysSelected(List<String> selectedDays);
    }

    private static final String[] ENGLISH_WEEKDAYS = {
            "sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"
    };

    private final List<String> operatingDays = new ArrayList<>();
    private final List<ToggleButton> dayToggles = new ArrayList<>();
    @Nullable
    private OnDaysSelectedListener onDaysSelectedListener;

    public RecurringRideDaysLayout(Context context) {
        this(context, null);
    }

    public RecurringRideDaysLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Builds one toggle for each operating day; nothing is selected.
     */
    public void setOperatingDays(@Nullable List<String> days) {
        operatingDays.clear();
        dayToggles.clear();
        removeAllViews();
        if (days == null) {
            return;
        }
        for (String day : days) {
            if (day == null) {
                continue;
            }
            ToggleButton toggle = new ToggleButton(getContext());
            String label = getDayLabel(day);
            toggle.setTextOn(label);
            toggle.setTextOff(label);
            toggle.setText(label);
            toggle.setChecked(false);
            toggle.setOnClickListener(v -> notifyDaysSelected());
            operatingDays.add(day);
            dayToggles.add(toggle);
            addView(toggle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    /**
     * Selects exactly the given days (by name, case ignored); days that do not operate are left out.
     */
    public void setSelectedDays(@Nullable List<String> selectedDays) {
        for (int i = 0; i < operatingDays.size(); i++) {
            dayToggles.get(i).setChecked(containsIgnoreCase(selectedDays, operatingDays.get(i)));
        }
    }

    /**
     * Selects the weekday of the date (other selected days stay), so a series always runs on the
     * day of its first ride.
     */
    public void selectDayOf(@Nullable Date date) {
        if (date == null) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        for (int i = 0; i < operatingDays.size(); i++) {
            if (toDayOfWeek(operatingDays.get(i)) == dayOfWeek) {
                dayToggles.get(i).setChecked(true);
            }
        }
        notifyDaysSelected();
    }

    public void clearSelection() {
        for (ToggleButton toggle : dayToggles) {
            toggle.setChecked(false);
        }
    }

    public List<String> getSelectedDays() {
        List<String> selected = new ArrayList<>();
        for (int i = 0; i < operatingDays.size(); i++) {
            if (dayToggles.get(i).isChecked()) {
                selected.add(operatingDays.get(i));
            }
        }
        return selected;
    }

    public void setOnDaysSelectedListener(@Nullable OnDaysSelectedListener listener) {
        this.onDaysSelectedListener = listener;
    }

    private void notifyDaysSelected() {
        if (onDaysSelectedListener != null) {
            onDaysSelectedListener.onDaysSelected(getSelectedDays());
        }
    }

    private static boolean containsIgnoreCase(@Nullable List<String> days, String day) {
        if (days != null) {
            for (String selected : days) {
                if (day.equalsIgnoreCase(selected)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The Calendar weekday of a day name: the English name or its first two or more letters; 0 when
     * the name is none of these.
     */
    private static int toDayOfWeek(String dayName) {
        String name = dayName.trim().toLowerCase(Locale.ENGLISH);
        if (name.length() >= 2) {
            for (int i = 0; i < ENGLISH_WEEKDAYS.length; i++) {
                if (ENGLISH_WEEKDAYS[i].startsWith(name)) {
                    return Calendar.SUNDAY + i;
                }
            }
        }
        return 0;
    }

    /**
     * The short weekday in the rider's language ("Mon"), or the name as given when it is not a
     * weekday name.
     */
    private static String getDayLabel(String dayName) {
        int dayOfWeek = toDayOfWeek(dayName);
        if (dayOfWeek == 0) {
            return dayName;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        return new SimpleDateFormat("EEE", Locale.getDefault()).format(calendar.getTime());
    }
}
