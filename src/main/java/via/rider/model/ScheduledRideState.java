/*
 * Holds the rider's choices for a scheduled ride: proposal details, a note, a recurring schedule
 * and schedule info. It also carries a scheduled flag that is set independently of the proposal.
 * isScheduledRide and isScheduledRideV1 instead derive their answer from the proposal type, so the
 * flag and those checks are separate sources of truth.
 */
package via.rider.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import via.rider.frontend.entity.ride.ProposalContainer;
import via.rider.frontend.entity.ride.recurring.FrequencyHeader;
import via.rider.frontend.entity.ride.RideScheduleInfo;
import via.rider.infra.utils.ObjectUtils;

public class ScheduledRideState implements Cloneable {

    private FrequencyHeader recurringSchedule;
    private String note;
    private ProposalContainer rideDetails;
    private RideScheduleInfo scheduleInfo;
    private boolean scheduled;

    public ScheduledRideState() {

    }

    public ScheduledRideState(ProposalContainer rideDetails, boolean isScheduled) {
        this.rideDetails = rideDetails;
        this.scheduled = isScheduled;
    }

    /**
     * Reaches through rideDetails and its proposal with no null checks; both callers run it
     * through ObjectUtils.resolveOrNull.
     */
    private String resolveProposalType() {
        return rideDetails.getProposal().getProposalType();
    }

    private String resolveProposalTypeSafe() {
        return rideDetails.getProposal().getProposalType();
    }


    /**
     * Object.clone gives a shallow copy, so the clone shares the same ProposalContainer,
     * FrequencyHeader and RideScheduleInfo objects with this instance.
     */
    @Override
    public ScheduledRideState clone() throws CloneNotSupportedException {
        return (ScheduledRideState) super.clone();
    }

    public String getNote() {
        return note;

    }

    public FrequencyHeader getRecurringSchedule() {
        return recurringSchedule;

    }

    public @Nullable
    ProposalContainer getRideDetails() {
        return rideDetails;
    }

    public RideScheduleInfo getScheduleInfo() {
        return scheduleInfo;

    }

    /**
     * True only for a note that is neither null nor empty.
     */
    public boolean hasNote() {
        return !TextUtils.isEmpty(getNote());
    }

    public boolean hasRecurringSchedule() {
        return getRecurringSchedule() != null;
    }

    /**
     * Both "scheduled_rides" and "scheduled_rides_v1" count. Any other type, or a null result from
     * resolveOrNull, gives false.
     */
    public boolean isScheduledRide() {
        String type = ObjectUtils.resolveOrNull(this::resolveProposalType);
        return "scheduled_rides".equals(type)
                || "scheduled_rides_v1".equals(type);

    }

    /**
     * Matches only "scheduled_rides_v1", so every ride this accepts is also accepted by
     * isScheduledRide.
     */
    public boolean isScheduledRideV1() {
        String type = ObjectUtils.resolveOrNull(this::resolveProposalTypeSafe);
        return "scheduled_rides_v1".equals(type);
    }

    public boolean isScheduled() {
        return this.scheduled;

    }


    public boolean hasScheduleInfo() {
        return this.scheduleInfo != null;
    }


    public void setNote(String note) {
        this.note = note;
    }

    public void setRecurringSchedule(FrequencyHeader selectedSchedule) {
        this.recurringSchedule = selectedSchedule;
    }


    public void setScheduled(boolean scheduled) {
        this.scheduled = scheduled;
    }


    public void setScheduleInfo(RideScheduleInfo scheduleInfo) {
        this.scheduleInfo = scheduleInfo;
    }

}
