/*
 * Picks a row type per item from its contents: ride details give a proposal layout, and notes and
 * the footer share one text layout. One selected position is set at construction from the item
 * flagged selected, or else the first proposal. Taps move it and redraw the old and new rows, and
 * getSelectedItem reads it back. clickEnabled starts false, so no row reacts until the caller
 * calls setClickEnabled(true).
 */
package via.rider.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import hannover.rider.R;

import via.rider.frontend.entity.ride.ProposalContainer;
import via.rider.frontend.entity.ride.RideInfo;
import via.rider.model.ScheduledRideState;

/**
 * The proposals list. An item with ride details is a proposal row (tap selects it, the info button
 * asks for the pricing breakdown); an item with only a note is a plain text row; an empty item is the
 * footer that asks for proposals again. While clicks are disabled no row reacts; asking for the
 * pricing breakdown disables them until the caller enables them again.
 */
public class ProposalsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnProposalClickListener {
        void onProposalClick(ProposalContainer proposal, int position);

        void onPricingBreakdownClick(ProposalContainer proposal, int position);

        void onRequestProposalsAgainClick();
    }

    /**
     * TYPE_NOTE and TYPE_FOOTER inflate the same layout and differ only in how they are bound.
     */
    private static final int TYPE_PROPOSAL = 0;
    private static final int TYPE_NOTE = 1;
    private static final int TYPE_FOOTER = 2;

    private final Context context;
    private final List<ScheduledRideState> items;
    private final OnProposalClickListener listener;
    private final boolean outOfZone;
    /**
     * Number of leading rows whose detail line stays visible while collapsed.
     */
    private final int minItemsToShow;
    private final boolean prescheduled;
    private boolean clickEnabled;
    private boolean expanded;
    /**
     * Stays NO_POSITION when no item has ride details, and then getSelectedItem returns null.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    public ProposalsAdapter(Context context, List<ScheduledRideState> items, OnProposalClickListener listener,
                            boolean outOfZone, int minItemsToShow, boolean prescheduled) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.outOfZone = outOfZone;
        this.minItemsToShow = minItemsToShow;
        this.prescheduled = prescheduled;
        // Runs after items is assigned, since the scan reads it through getItemCount.
        selectedPosition = findInitialSelection();
    }

    /** The proposal the response marks as selected, else the first proposal. */
    private int findInitialSelection() {
        int first = RecyclerView.NO_POSITION;
        // A flagged item returns at once; otherwise the first index with details is remembered.
        // For note, proposal, proposal(selected) the result is 2; for note, proposal, proposal it
        // is 1.
        for (int i = 0; i < getItemCount(); i++) {
            ProposalContainer details = items.get(i).getRideDetails();
            if (details != null) {
                if (details.isSelected()) {
                    return i;
                }
                if (first == RecyclerView.NO_POSITION) {
                    first = i;
                }
            }
        }
        return first;
    }

    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    /** Collapsed, only the first minItemsToShow rows show their detail line. */
    public void setExpanded(boolean expanded) {
        if (this.expanded != expanded) {
            this.expanded = expanded;
            // Redraws only when the state actually changes.
            notifyDataSetChanged();
        }
    }

    @Nullable
    public ScheduledRideState getItem(int position) {
        // Out-of-range positions, including NO_POSITION, give null instead of throwing.
        return position >= 0 && position < getItemCount() ? items.get(position) : null;
    }

    @Nullable
    public ScheduledRideState getSelectedItem() {
        return getItem(selectedPosition);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        ScheduledRideState item = items.get(position);
        if (item.getRideDetails() != null) {
            return TYPE_PROPOSAL;
        }
        // An item with no ride details and no note is the footer.
        return item.hasNote() ? TYPE_NOTE : TYPE_FOOTER;
    }

    @Override
    public long getItemId(int position) {
        ProposalContainer details = items.get(position).getRideDetails();
        if (details != null && details.getProposal() != null && details.getProposal().getProposalId() != null) {
            // Rows without a proposal id get negative ids from their position: position 0 gives -1
            // and position 3 gives -4.
            return details.getProposal().getProposalId();
        }
        // Rows without a proposal get ids no proposal id takes.
        return -1L - position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_PROPOSAL) {
            return new ProposalViewHolder(inflater.inflate(R.layout.list_item_proposal, parent, false));
        }
        // The footer layout's root must itself be a TextView, because TextViewHolder casts the
        // whole view.
        return new TextViewHolder(inflater.inflate(R.layout.list_item_proposal_footer, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ScheduledRideState item = items.get(position);
        // Proposal rows are recognised by holder class; for a text holder the item type decides
        // between note and footer.
        if (holder instanceof ProposalViewHolder) {
            bindProposal((ProposalViewHolder) holder, item.getRideDetails(), position);
        } else if (getItemViewType(position) == TYPE_NOTE) {
            TextView text = ((TextViewHolder) holder).text;
            text.setText(item.getNote());
            // Removes the footer's click handling, since a recycled footer holder can be rebound
            // as a note.
            text.setOnClickListener(null);
            text.setClickable(false);
        } else {
            TextView text = ((TextViewHolder) holder).text;
            text.setText(R.string.proposal_item_request_again);
            // clickEnabled is read at tap time, not bind time, so setClickEnabled takes effect
            // without rebinding.
            text.setOnClickListener(v -> {
                if (clickEnabled && listener != null) {
                    listener.onRequestProposalsAgainClick();
                }
            });
        }
    }

    private void bindProposal(ProposalViewHolder holder, ProposalContainer proposal, int position) {
        // Uses the category label, or the proposal type name when the label is null or empty.
        String title = !TextUtils.isEmpty(proposal.getRideCategoryLabel()) ? proposal.getRideCategoryLabel() : proposal.getProposalTypeName();
        holder.title.setText(title);
        RideInfo rideInfo = proposal.getProposal() != null ? proposal.getProposal().getRideInfo() : null;
        // Prefers the booking ETA header over the general header; without ride info the detail is
        // null.
        String detail = rideInfo != null ? (rideInfo.getBookingEtaHeader() != null ? rideInfo.getBookingEtaHeader() : rideInfo.getHeader()) : null;
        holder.subtitle.setText(detail);
        // Example: with minItemsToShow 2 while collapsed, positions 0 and 1 show their detail and
        // position 2 hides it. Expanded, every non-empty detail shows.
        holder.subtitle.setVisibility(!TextUtils.isEmpty(detail) && (expanded || position < minItemsToShow) ? View.VISIBLE : View.GONE);
        holder.price.setText(rideInfo != null ? rideInfo.getRideCostAsString() : null);
        // Out of zone takes priority over prescheduled; a row shows at most one badge.
        if (outOfZone) {
            holder.badge.setText(R.string.proposal_item_out_of_zone);
            holder.badge.setVisibility(View.VISIBLE);
        } else if (prescheduled) {
            holder.badge.setText(R.string.proposal_item_prescheduled);
            holder.badge.setVisibility(View.VISIBLE);
        } else {
            holder.badge.setVisibility(View.GONE);
        }
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(v -> {
            // Uses the holder's current position rather than the bound one, since rows may have
            // moved since binding. NO_POSITION means the row is no longer in the adapter, so the
            // tap is ignored.
            int current = holder.getAdapterPosition();
            if (!clickEnabled || current == RecyclerView.NO_POSITION) {
                return;
            }
            // Redraws the old row to drop its selected state and the new one to gain it; tapping
            // the selected row just redraws it.
            int previous = selectedPosition;
            selectedPosition = current;
            if (previous != RecyclerView.NO_POSITION) {
                notifyItemChanged(previous);
            }
            notifyItemChanged(current);
            if (listener != null) {
                listener.onProposalClick(proposal, current);
            }
        });
        holder.info.setOnClickListener(v -> {
            int current = holder.getAdapterPosition();
            if (!clickEnabled || current == RecyclerView.NO_POSITION) {
                return;
            }
            // Stays off while the breakdown is fetched; the caller enables clicks again.
            clickEnabled = false;
            if (listener != null) {
                listener.onPricingBreakdownClick(proposal, current);
            }
        });
    }

    static class ProposalViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;
        final TextView badge;
        final TextView price;
        final ImageView info;

        ProposalViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvProposalTitle);
            subtitle = itemView.findViewById(R.id.tvProposalSubtitle);
            badge = itemView.findViewById(R.id.tvProposalBadge);
            price = itemView.findViewById(R.id.tvProposalPrice);
            info = itemView.findViewById(R.id.ivProposalInfo);
        }
    }

    static class TextViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        TextViewHolder(@NonNull View itemView) {
            super(itemView);
            // The whole inflated view is the text view.
            text = (TextView) itemView;
        }
    }
}
