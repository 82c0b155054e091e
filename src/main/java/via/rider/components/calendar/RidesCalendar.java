package via.rider.components.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import via.rider.adapters.CalendarDaysAdapter;
import via.rider.callbacks.DateSelectionListener;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide;
import via.rider.util.DateUtils2;

/**
 * A month of the rider's next rides: a header with the month and arrows to the months around it,
 * a row of weekday names and the grid of days (CalendarDaysAdapter), where each day shows a dot
 * for its rides. Tapping a day selects it and tapping it again clears the selection; the day
 * click listener gets the day view, whose selected state tells which it was.
 */
public class RidesCalendar extends LinearLayout {

    private final TextView monthTitle;
    private final RecyclerView daysGrid;
    private final CalendarDaysAdapter daysAdapter;

    /** Any day of the month shown. */
    private Date shownMonth = new Date();
    @Nullable
    private Date selectedDate;
    @Nullable
    private View selectedDayView;
    private List<PrescheduledRecurringSeriesRide> rides = new ArrayList<>();
    @Nullable
    private DateSelectionListener dayClickListener;

    public RidesCalendar(Context context) {
        this(context, null);
    }

    public RidesCalendar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView previousMonth = newHeaderText(context, "\u2039");
        previousMonth.setOnClickListener(v -> showMonth(DateUtils2.minusMonths(shownMonth, 1)));
        monthTitle = newHeaderText(context, "");
        TextView nextMonth = newHeaderText(context, "\u203A");
        nextMonth.setOnClickListener(v -> showMonth(DateUtils2.minusMonths(shownMonth, -1)));
        header.addView(previousMonth, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        header.addView(monthTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        header.addView(nextMonth, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        addView(newWeekdaysRow(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        daysGrid = new RecyclerView(context);
        daysGrid.setLayoutManager(new GridLayoutManager(context, 7));
        daysGrid.setNestedScrollingEnabled(false);
        daysAdapter = new CalendarDaysAdapter(context);
        addView(daysGrid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        updateDays();
        daysGrid.setAdapter(daysAdapter);
    }

    public void setDayClickListener(@Nullable DateSelectionListener listener) {
        this.dayClickListener = listener;
    }

    /**
     * Shows the rides on the calendar.
     *
     * @param selectedDate      the day to show selected, or null for none
     * @param displayedMonth    a day of the month to show; null keeps the month shown, or moves to
     *                          the selected day's month when showSelectedDate is set
     * @param showSelectedDate  move to the month of the selected day
     */
    public void setRides(@Nullable List<PrescheduledRecurringSeriesRide> rides, @Nullable Date selectedDate,
                         @Nullable Date displayedMonth, boolean showSelectedDate) {
        this.rides = rides != null ? new ArrayList<>(rides) : new ArrayList<>();
        this.selectedDate = selectedDate;
        if (displayedMonth != null) {
            shownMonth = displayedMonth;
        } else if (showSelectedDate && selectedDate != null) {
            shownMonth = selectedDate;
        }
        refreshDays();
    }

    @Nullable
    public Date getSelectedDate() {
        return selectedDate;
    }

    private void showMonth(@NonNull Date month) {
        shownMonth = month;
        refreshDays();
    }

    private void refreshDays() {
        // Day views are reused for the new days, so none keeps the selected look of an old day;
        // the selected day marks itself again when it is bound.
        for (int i = 0; i < daysGrid.getChildCount(); i++) {
            daysGrid.getChildAt(i).setSelected(false);
        }
        selectedDayView = null;
        updateDays();
        daysAdapter.notifyDataSetChanged();
    }

    private void updateDays() {
        monthTitle.setText(new SimpleDateFormat("LLLL yyyy", Locale.getDefault()).format(shownMonth));
        daysAdapter.update(shownMonth, selectedDate, rides, this::onDayReported);
    }

    /**
     * A day reports itself when it is tapped, and the selected day also when it is bound (while
     * the grid lays out). A bound day is only marked; a tap selects the day, or clears the
     * selection when the day was already selected.
     */
    private void onDayReported(View dayView, Date date, boolean checked) {
        boolean bound = daysGrid.isComputingLayout();
        if (bound) {
            dayView.setSelected(true);
            selectedDayView = dayView;
            return;
        } else if (DateUtils2.isSameDay(date, selectedDate) && dayView.isSelected()) {
            dayView.setSelected(false);
            selectedDayView = null;
            selectedDate = null;
        } else {
            if (selectedDayView != null) {
                selectedDayView.setSelected(false);
            }
            dayView.setSelected(true);
            selectedDayView = dayView;
            selectedDate = date;
        }
        // The adapter keeps the selected day, so a rebind marks the same day again.
        daysAdapter.update(shownMonth, selectedDate, rides, this::onDayReported);
        if (dayClickListener != null) {
            dayClickListener.onDateSelected(dayView, date, dayView.isSelected());
        }
    }

    private static TextView newHeaderText(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        return textView;
    }

    /**
     * The short weekday names, from the first day of the week of the rider's locale.
     */
    private static LinearLayout newWeekdaysRow(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        SimpleDateFormat format = new SimpleDateFormat("EEE", Locale.getDefault());
        for (int i = 0; i < 7; i++) {
            row.addView(newHeaderText(context, format.format(calendar.getTime())), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return row;
    }
}
