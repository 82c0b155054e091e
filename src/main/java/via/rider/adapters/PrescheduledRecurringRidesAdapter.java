/*
 * Keeps two backing lists, series and rides, plus a filtered copy, shownRides, which is what the
 * RecyclerView displays. Changes to the backing lists go through refresh. refresh rebuilds
 * shownRides with filter and then reports both the full ride list and the newly given rides to the
 * listener. Changing the selected day or the mode only calls filter and does not notify the
 * listener. Each row looks up its series by the ride's series id, and edit or cancel reach the
 * listener only when that series is found.
 */
package via.rider.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import hannover.rider.R;

import via.rider.activities.nextrides.PrescheduledCalendarViewModel;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeries;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRideDetails;

/**
 * The rider's next prescheduled rides, in the order given. In list mode (or with no day selected)
 * all rides are shown, otherwise those of the selected day. Each row shows the ride's time slot,
 * its status with the configured badge colour, and edit / cancel buttons.
 */
public class PrescheduledRecurringRidesAdapter extends RecyclerView.Adapter<PrescheduledRecurringRidesAdapter.RideViewHolder> {

    public interface RideActionListener {
        void onRideEditClick(@NonNull PrescheduledRecurringSeries series, @NonNull PrescheduledRecurringSeriesRide ride);

        void onRideCancelClick(@NonNull PrescheduledRecurringSeries series, @NonNull PrescheduledRecurringSeriesRide ride);

        /**
         * @param rides    all rides after the change
         * @param newRides the rides that came with the change
         */
        void onRidesChanged(List<PrescheduledRecurringSeriesRide> rides, List<PrescheduledRecurringSeriesRide> newRides);
    }

    private final Context context;
    private final RideActionListener listener;
    private final PrescheduledCalendarViewModel viewModel;
    private final boolean editDisabled;
    /**
     * Searched by id during binding, so edit and cancel can hand the listener the ride's series
     * together with the ride.
     */
    private final List<PrescheduledRecurringSeries> series = new ArrayList<>();
    private final List<PrescheduledRecurringSeriesRide> rides = new ArrayList<>();
    /**
     * RecyclerView positions index this list, not rides, so filter must rebuild it after every
     * change to rides, the date or the mode.
     */
    private final List<PrescheduledRecurringSeriesRide> shownRides = new ArrayList<>();
    @Nullable
    private Date selectedDate;
    /**
     * Starts true, so every ride shows until a date is selected.
     */
    private boolean listMode = true;
    /**
     * Applied only to the last shown row; changing it does not redraw, so it takes effect at the
     * next bind.
     */
    private int lastItemBottomPadding;

    public PrescheduledRecurringRidesAdapter(Context context, List<PrescheduledRecurringSeries> series,
                                             List<PrescheduledRecurringSeriesRide> rides, RideActionListener listener,
                                             PrescheduledCalendarViewModel viewModel, boolean editDisabled) {
        this.context = context;
        this.listener = listener;
        this.viewModel = viewModel;
        this.editDisabled = editDisabled;
        // listener and viewModel are assigned first because updateRides ends in refresh, which
        // already calls onRidesChanged with the initial rides as the new ones.
        updateRides(series, rides, true);
    }

    /**
     * @param replace true: the given lists replace the shown ones; false: the given series and
     *                their rides replace only the entries of the same series
     */
    public void updateRides(List<PrescheduledRecurringSeries> newSeries, List<PrescheduledRecurringSeriesRide> newRides, boolean replace) {
        // Null inputs count as empty, so a replace update with nulls clears everything.
        List<PrescheduledRecurringSeries> addedSeries = newSeries != null ? newSeries : new ArrayList<>();
        List<PrescheduledRecurringSeriesRide> addedRides = newRides != null ? newRides : new ArrayList<>();
        if (replace) {
            series.clear();
            rides.clear();
        } else {
            // Merge mode drops every stored entry of each incoming series first, so a re-sent
            // series replaces its rides instead of duplicating them. Example: stored series 7 has
            // rides A and B; merging series 7 with ride C leaves only C for it.
            for (PrescheduledRecurringSeries edited : addedSeries) {
                removeSeriesEntries(edited.getId());
            }
        }
        series.addAll(addedSeries);
        rides.addAll(addedRides);
        // Only the rides passed in are reported as new.
        refresh(addedRides);
    }

    public void removeSeries(PrescheduledRecurringSeries removed) {
        removeSeriesEntries(removed.getId());
        refresh(new ArrayList<>());
    }

    public void removeRide(PrescheduledRecurringSeriesRide removed) {
        // Walks backward so a removal does not shift indices still to be checked; every ride with
        // an equal id is removed, and rides with a null id never match.
        for (int i = rides.size() - 1; i >= 0; i--) {
            if (rides.get(i).getId() != null && rides.get(i).getId().equals(removed.getId())) {
                rides.remove(i);
            }
        }
        refresh(new ArrayList<>());
    }

    @Nullable
    public Date getSelectedDate() {
        return selectedDate;
    }

    /**
     * Shows the rides of the given day (all rides for null) and leaves list mode.
     */
    public void setSelectedDate(@Nullable Date date) {
        // A null date turns list mode on, so all rides show; any non-null date turns it off.
        selectedDate = date;
        listMode = date == null;
        filter();
    }

    public boolean isListMode() {
        return listMode;
    }

    /**
     * Turning list mode off with no selected date still shows every ride, because filter also
     * passes rides when the date is null.
     */
    public void setListMode(boolean listMode) {
        this.listMode = listMode;
        filter();
    }

    public void setLastItemBottomPadding(int padding) {
        lastItemBottomPadding = padding;
    }

    @NonNull
    @Override
    public RideViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RideViewHolder(LayoutInflater.from(context).inflate(R.layout.item_prescheduled_ride, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RideViewHolder holder, int position) {
        PrescheduledRecurringSeriesRide ride = shownRides.get(position);
        PrescheduledRecurringSeriesRideDetails details = ride.getPrescheduledRecurringSeriesRideDetails();
        PrescheduledRecurringSeries rideSeries = findSeries(ride.getSeriesId());

        // Timestamps are epoch seconds. Missing details or a missing start give an empty time
        // text; a missing end leaves out the " - end" part.
        Date start = toDate(details != null ? details.getOpeningTimeSlotsTs() : null);
        Date end = toDate(details != null ? details.getClosingTimeSlotsTs() : null);
        String time = start == null ? "" : DateFormat.getMediumDateFormat(context).format(start) + " "
                + DateFormat.getTimeFormat(context).format(start)
                + (end != null ? " - " + DateFormat.getTimeFormat(context).format(end) : "");
        holder.time.setText(time);
        holder.status.setText(details != null ? details.getRideStatusText() : null);
        // With no view model or no colour the tint is set to null, clearing any tint a recycled
        // row carried.
        Integer badgeColor = viewModel != null ? viewModel.getBadgeColor(details, context) : null;
        holder.status.setBackgroundTintList(badgeColor != null ? ColorStateList.valueOf(badgeColor) : null);

        // Only edit is hidden when editing is disabled; cancel always stays visible.
        holder.edit.setVisibility(editDisabled ? View.GONE : View.VISIBLE);
        // A ride whose series is not in the series list ignores both buttons.
        holder.edit.setOnClickListener(v -> {
            if (rideSeries != null) {
                listener.onRideEditClick(rideSeries, ride);
            }
        });
        holder.cancel.setOnClickListener(v -> {
            if (rideSeries != null) {
                listener.onRideCancelClick(rideSeries, ride);
            }
        });

        // Other rows get a bottom padding of zero, so a recycled former last row loses its extra
        // space. With three shown rows, only position 2 gets lastItemBottomPadding.
        holder.itemView.setPadding(holder.itemView.getPaddingLeft(), holder.itemView.getPaddingTop(),
                holder.itemView.getPaddingRight(), position == shownRides.size() - 1 ? lastItemBottomPadding : 0);
    }

    @Override
    public int getItemCount() {
        return shownRides.size();
    }

    private void refresh(List<PrescheduledRecurringSeriesRide> newRides) {
        filter();
        if (listener != null) {
            // Passes a copy of rides, so the listener can keep it without seeing later changes to
            // the adapter's list.
            listener.onRidesChanged(new ArrayList<>(rides), newRides);
        }
    }

    /**
     * Rebuilds from scratch in the order of rides and redraws every row.
     */
    private void filter() {
        shownRides.clear();
        for (PrescheduledRecurringSeriesRide ride : rides) {
            if (listMode || selectedDate == null || isOnSelectedDay(ride)) {
                shownRides.add(ride);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Compares calendar year and day of year in the default time zone, so a ride at 23:30 matches
     * a selected date at 00:10 on the same day. A ride with no start time never matches.
     */
    private boolean isOnSelectedDay(PrescheduledRecurringSeriesRide ride) {
        PrescheduledRecurringSeriesRideDetails details = ride.getPrescheduledRecurringSeriesRideDetails();
        Date start = toDate(details != null ? details.getOpeningTimeSlotsTs() : null);
        if (start == null || selectedDate == null) {
            return false;
        }
        Calendar a = Calendar.getInstance();
        a.setTime(start);
        Calendar b = Calendar.getInstance();
        b.setTime(selectedDate);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * A null seriesId removes nothing, since equals(null) is false. Series with a null id and
     * rides with a null series id are always kept.
     */
    private void removeSeriesEntries(@Nullable Long seriesId) {
        for (int i = series.size() - 1; i >= 0; i--) {
            if (series.get(i).getId() != null && series.get(i).getId().equals(seriesId)) {
                series.remove(i);
            }
        }
        for (int i = rides.size() - 1; i >= 0; i--) {
            if (rides.get(i).getSeriesId() != null && rides.get(i).getSeriesId().equals(seriesId)) {
                rides.remove(i);
            }
        }
    }

    @Nullable
    private PrescheduledRecurringSeries findSeries(@Nullable Long seriesId) {
        for (PrescheduledRecurringSeries s : series) {
            if (s.getId() != null && s.getId().equals(seriesId)) {
                return s;
            }
        }
        return null;
    }

    /**
     * The time slot timestamps are in seconds.
     */
    @Nullable
    private static Date toDate(@Nullable Long seconds) {
        // For example, 90 seconds becomes 90000 milliseconds.
        return seconds != null ? new Date(TimeUnit.SECONDS.toMillis(seconds)) : null;
    }

    static class RideViewHolder extends RecyclerView.ViewHolder {
        final TextView time;
        final TextView status;
        final View edit;
        final View cancel;

        RideViewHolder(@NonNull View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.tvRideTime);
            status = itemView.findViewById(R.id.tvRideStatus);
            edit = itemView.findViewById(R.id.btnRideEdit);
            cancel = itemView.findViewById(R.id.btnRideCancel);
        }
    }
}
