/*
 * Supplies a RecyclerView with a month grid of 42 day cells, which is six rows of seven. The first
 * cells are the trailing days of the previous month, and the grid runs on into the next month.
 * update must be called before any binding: it stores the shown month, the selected ride date, the
 * rides and the listener, then computes the leading offset and rebuilds the dates. Binding labels
 * each cell and counts rides for the spoken description. It draws colored dots through the view
 * holder, whose colors come from a view model scoped to the activity. Only days of the shown month
 * get a click handler.
 */
package via.rider.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import hannover.rider.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import via.rider.activities.nextrides.PrescheduledCalendarViewModel;
import via.rider.callbacks.DateSelectionListener;
import via.rider.components.CustomTextView;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.util.DateUtils2;

public class CalendarDaysAdapter extends RecyclerView.Adapter<CalendarDaysAdapter.CalendarDayViewHolder> {
    private static final ViaLogger LOGGER = ViaLogger.getLogger(CalendarDaysAdapter.class);

    /**
     * Dates in grid order, one per cell; empty until update runs buildDays.
     */
    private List<Date> days = new ArrayList<>();
    private DateSelectionListener selectionListener;
    private Context context;
    private Date selectedDate;
    private Date selectedRideDate;
    private List<PrescheduledRecurringSeriesRide> rides;
    /**
     * Number of previous-month cells before day 1, from 0 to 6.
     */
    private int firstDayOffset;

    public CalendarDaysAdapter(Context context) {
        this.context = context;
    }

    /**
     * Yields null only when the list is empty; an index past its size still throws.
     */
    private Date getDay(int index) {
        return (days != null && !days.isEmpty()) ? days.get(index) : null;
    }

    /**
     * Ride timestamps are in seconds and are multiplied by 1000 for Date; rides whose opening
     * timestamp is null are not counted.
     */
    private int countRidesOn(Date day) {
        int count = 0;
        if (rides != null && !rides.isEmpty()) {
            for (PrescheduledRecurringSeriesRide ride : rides) {
                Long timestamp = ride.getPrescheduledRecurringSeriesRideDetails().getOpeningTimeSlotsTs();
                if (timestamp != null && DateUtils2.isSameDay(day, new Date(timestamp*1000))) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Example: offset 3 with a 30-day previous month fills cells 1 to 3 with the 28th, 29th and
     * 30th (30 − (3 − 1) = 28, then 29 and 30). Cell 4 gets i − 3 = 1. Cell 42 gets 39, which
     * Date's lenient setDate rolls into the next month, so a 31-day month shows the 8th there.
     */
    private void buildDays() {
        days = new ArrayList<>();

        Date lastMonthDate = DateUtils2.minusMonths(selectedDate, 1);
        int offset = firstDayOffset;

        Date day;
        for (int i = 1; i < 43; i++) {
            if (offset > 0) { // previous month
                day = (Date) lastMonthDate.clone();
                day.setDate(DateUtils2.getDaysInMonth(lastMonthDate) - (offset - 1));
                offset--;
            } else { // current month
                day = (Date) selectedDate.clone();
                day.setMonth(selectedDate.getMonth());
                day.setDate(i - firstDayOffset);
            }
            days.add(day);
        }
        LOGGER.debug("Dates created");
    }

    private void notifySelectionChange(View v, Date date, boolean isChecked) {
        if (this.selectionListener != null) {
            LOGGER.debug("CHECK_CALENDAR, notifySelectionChange2: " + isChecked);
            this.selectionListener.onDateSelected(v, date, isChecked);
        }
    }

    /**
     * Does not notify the RecyclerView itself, so the caller must refresh after calling. Example:
     * a month starting on Wednesday (4) with weeks starting on Monday (2) gives (4 − 2 + 7) % 7 =
     * 2 leading cells; the +7 keeps the left side non-negative.
     */
    public void update(Date selectedDate, Date selectedRideDate, List<PrescheduledRecurringSeriesRide> rides, DateSelectionListener listener) {
        this.selectedDate = selectedDate;
        selectionListener = listener;
        this.rides = rides;
        this.selectedRideDate = selectedRideDate;
        Calendar calendar = Calendar.getInstance();
        int firstDayOfWeek     = calendar.getFirstDayOfWeek(); // 1 = Su, 2 = Mo, ...
        int dayOfWeekForTheFirstOfMonth = DateUtils2.getMonthStartDayOfWeek(this.selectedDate) ;
        firstDayOffset = (dayOfWeekForTheFirstOfMonth - firstDayOfWeek + 7) % 7;
        buildDays();
    }

    @Override
    public int getItemCount() {
        return days == null ? 0 : days.size();
    }

    @Override
    public void onBindViewHolder(CalendarDayViewHolder holder, int position) {
        Date date = getDay(position);
        if (date == null) {
            return;
        }
        // Picks one of three strings: more than one ride uses the count, exactly one uses the
        // singular text, and zero uses the "no rides" text.
        int rideCount = countRidesOn(date);
        String rideCountDescription;
        if (rideCount > 0) {
            if (rideCount > 1) {
                rideCountDescription = context.getString(R.string.talkback_next_rides_calendar_day_number_rides, rideCount);
            } else {
                rideCountDescription = context.getString(R.string.talkback_next_rides_calendar_day_single_ride);
            }
        } else {
            rideCountDescription = context.getString(R.string.talkback_next_rides_calendar_day_no_rides);
        }
        holder.dayLabel.setContentDescription(context.getString(R.string.talkback_next_rides_calendar_day_rides, DateUtils2.formatDate(date), rideCountDescription));

        // Pads day numbers to two digits, so 7 shows as "07".
        DecimalFormat df = new DecimalFormat("00");
        holder.dayLabel.setText(df.format(date.getDate()));
        // Holders are recycled, so cells outside the shown month must clear dots and clicks that a
        // previous binding may have set.
        if (DateUtils2.isSameMonth(date, selectedDate)) {
            holder.showDots(date, context, rides);
            holder.dayContainer.setOnClickListener((view) -> {
                this.notifySelectionChange(holder.dayContainer, date, true);
            });
            // Mark the selected date/ride as checked
            if(DateUtils2.isSameDay(date,selectedRideDate)&&DateUtils2.isSameMonth(date, selectedDate)){
                // Fires the listener during binding, every time the selected ride's day is bound,
                // with isChecked true, so it marks that day without a tap.
                notifySelectionChange(holder.dayContainer,date,true);
            }
            holder.dayLabel.setTextColor(context.getResources().getColorStateList(R.color.scheduled_rides_text_color));
        } else {
            holder.dotsContainer.removeAllViews();
            holder.dayContainer.setOnClickListener(null);
            holder.dayLabel.setTextColor(context.getResources().getColorStateList(R.color.mid_dark_text));
        }
        // Today is highlighted only inside the shown month; otherwise the background is reset to
        // undo a recycled highlight.
        if (DateUtils2.isSameDay(date, new Date()) && DateUtils2.isSameMonth(date, selectedDate)) {
            holder.dayContainer.setBackgroundResource(R.drawable.calendar_today_bg);
        } else {
            holder.dayContainer.setBackgroundResource(R.drawable.calendar_day_bg);
        }
    }

    @Override
    public CalendarDayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CalendarDayViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.calendar_day_layout, parent, false));
    }

    public static class CalendarDayViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup dayContainer;
        private CustomTextView dayLabel;
        private final LinearLayout dotsContainer;
        private final PrescheduledCalendarViewModel viewModel;

        CalendarDayViewHolder(View itemView) {
            super(itemView);
            // The item view's context must be a FragmentActivity or the cast throws; every holder
            // gets that activity's single view model instance.
            viewModel = new ViewModelProvider((FragmentActivity) itemView.getContext()).get(PrescheduledCalendarViewModel.class);
            dayContainer = itemView.findViewById(R.id.rlCalendarDayView);
            dayLabel = itemView.findViewById(R.id.tvCalendarDayDate);
            dotsContainer = itemView.findViewById(R.id.llCalendarDots);
        }

        /**
         * Add dots to the layout
         *
         * @param colorId a color of the dot
         */
        private void addDot(Context context, int dotIndex, int colorId) {
            ImageView dot = new ImageView(context);
            int padding = context.getResources().getDimensionPixelOffset(R.dimen.rides_calendar_dot_padding);
            dot.setPadding(padding, 0, padding, 0);
            // With at most four dots, only index 3, the fourth dot, gets the "more" drawable.
            dot.setImageResource((dotIndex > 2) ?
                    R.drawable.rides_calendar_dot_more :
                    R.drawable.rides_calendar_dot);
            // SRC_ATOP tints the dot drawable with the given color while keeping its shape.
            dot.setColorFilter(colorId, PorterDuff.Mode.SRC_ATOP);
            dotsContainer.addView(dot);
        }

        /**
         * Show ride dots for the day, at most four
         *
         * @param day a date which should contains dots
         */
        void showDots(@NonNull Date day, @NonNull Context context, @Nullable List<PrescheduledRecurringSeriesRide> rides) {
            // Clears dots left over from a date this recycled holder showed before.
            dotsContainer.removeAllViews();
            int i = 0;
            List<Integer> colors = viewModel.getBadgeColorsForDate(day, context, rides);
            if (!ListUtils.isEmpty(colors)) {
                for (Integer color : colors) {
                    if (i >= 4) {
                        break;
                    }
                    addDot(context, i, color);
                    ++i;
                }
            }
        }
    }
}
