/*
 * DiffUtil callback that compares two ScheduledRideState lists so a RecyclerView adapter can apply
 * minimal updates. DiffUtil first asks areItemsTheSame, then calls areContentsTheSame for matching
 * pairs, and calls getChangePayload for matches whose content differs. Item identity rests on the
 * ride proposal id, content on the scheduled flag, and the payload carries only that flag.
 */
package via.rider.callbacks;

import android.os.Bundle;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

import via.rider.model.ScheduledRideState;

/**
 * DiffUtil callback that calculates the difference between two lists of ride items.
 */
public class RideItemDiffCallback extends DiffUtil.Callback {

    private List<ScheduledRideState> oldList;
    private List<ScheduledRideState> newList;

    public RideItemDiffCallback(List<ScheduledRideState> oldList, List<ScheduledRideState> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        // A null list counts as empty, so DiffUtil never asks for positions in it.
        return oldList != null ? oldList.size() : 0;
    }

    @Override
    public int getNewListSize() {
        return newList != null ? newList.size() : 0;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        ScheduledRideState oldItem = oldList.get(oldItemPosition);
        ScheduledRideState newItem = newList.get(newItemPosition);
        // If exactly one side has ride details, the two are treated as different items.
        if ((oldItem.getRideDetails() == null && null != newItem.getRideDetails()) || (oldItem.getRideDetails() != null && null == newItem.getRideDetails())) {
            return false;
        }
        if (oldItem.getRideDetails() != null && newItem.getRideDetails() != null) {
            // When both have ride details, identity is the proposal id compared with equals, so
            // two separate state objects with equal proposal ids count as one item.
            return oldItem.getRideDetails().getProposal().getProposalId().equals(newItem.getRideDetails().getProposal().getProposalId());
        }

        // Neither side has ride details, so the pair is treated as the same item.
        return true;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        ScheduledRideState oldItem = oldList.get(oldItemPosition);
        ScheduledRideState newItem = newList.get(newItemPosition);

        if ((oldItem.getRideDetails() == null && null != newItem.getRideDetails()) || (oldItem.getRideDetails() != null && null == newItem.getRideDetails())) {
            return false;
        }
        if (oldItem != null && newItem != null) {
            // Content equality is decided only by the scheduled flag; changes to any other field
            // do not trigger a rebind.
            return oldItem.isScheduled() == newItem.isScheduled();
        }
         return true;

    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        ScheduledRideState oldItem = oldList.get(oldItemPosition);
        ScheduledRideState newItem = newList.get(newItemPosition);
        Bundle diff = new Bundle();

        // Only a change in the scheduled flag goes into the payload, stored under key_selected
        // with the new value; for example, going from false to true stores key_selected=true.
        if (newItem.isScheduled() != oldItem.isScheduled()) {
            diff.putBoolean("key_selected", newItem.isScheduled());
        }
        // Returning null tells DiffUtil there is no partial payload, so the row gets a full
        // rebind.
        if (diff.size() == 0) {
            return null;
        }
        return diff;
    }


}
