/*
 * Feeds a RecyclerView with payment history cards, one card per calendar day, each listing that
 * day's payment events newest first. Incoming events are filtered against those already held by
 * comparing their toString text, merged into one list, sorted by event time and split into day
 * groups. Each bind rebuilds a card's body by passing each event to a builder chosen by its type
 * and its post-ride, waived and failed flags. When a LoadMoreListener is set, one extra footer
 * position follows the groups; binding it hides the footer and requests the next page with the
 * stored paging cursor, and loadingMore blocks further requests until the caller clears it. The
 * caller then passes the new page to addEvents, which regroups and refreshes the whole list.
 */
package via.rider.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import hannover.rider.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import via.rider.ViaRiderApplication;
import via.rider.callbacks.PaymentEventListener;
import via.rider.components.CustomTextView;
import via.rider.components.SizeAdjustingTextView;
import via.rider.frontend.entity.history.PaymentEvent;
import via.rider.frontend.entity.history.PaymentEventType;
import via.rider.frontend.entity.history.RideHistoryDetails;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.infra.logging.ViaLogger;
import via.rider.managers.ConfigManager;
import via.rider.managers.ResponseManager;
import via.rider.util.ProfileUtils;
import via.rider.util.DateUtils2;
import java.util.Date;
import via.rider.util.address.AddressUtils;

/**
 * Positions 0 to dayGroups.size() - 1 map to day groups in order, and the adapter uses a single
 * view type, so the footer position is also a history_card view.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

    private static final ViaLogger logger = ViaLogger.getLogger(HistoryAdapter.class);

    /**
     * Every event held so far, kept sorted newest first by sortAndGroup; the constructor keeps the
     * caller's list object itself, so sorting and later addEvents calls change that list too.
     */
    private List<PaymentEvent> events;
    /**
     * Events split by the calendar day of their event time, newest day first, where index i is
     * adapter position i. No group is empty, because each day key is taken from an existing event.
     */
    private List<List<PaymentEvent>> dayGroups;
    private PaymentEventListener clickListener;
    /**
     * Passed unchanged to onLoadMore; it stays 0 until setPagingCursor is called.
     */
    private double pagingCursor = 0;
    /**
     * Set when the footer requests a page and cleared only through setLoadingMore, so binding the
     * footer again in the meantime requests nothing.
     */
    private boolean loadingMore;
    /**
     * When false, the credit balance views are hidden on every bound card.
     */
    private boolean creditVisible = true;
    /**
     * A non-null listener adds the footer position counted by getItemCount.
     */
    private LoadMoreListener loadMoreListener;

    /**
     * At construction this.events is still null, so excludeKnownEvents returns the given list
     * unfiltered and sortAndGroup then sorts it in place; the list must therefore be non-null and
     * sortable.
     */
    public HistoryAdapter(List<PaymentEvent> events, PaymentEventListener clickListener) {
        this.events = excludeKnownEvents(events);
        sortAndGroup();
        this.clickListener = clickListener;
    }

    /**
     * Does not allow showing duplicated events
     */
    private List<PaymentEvent> excludeKnownEvents(List<PaymentEvent> events){
        // Filtering is only against events already held, so two equal events within the same
        // incoming batch both stay. With nothing held yet, the input list itself is returned
        // rather than a new list.
        List<PaymentEvent> eventsToAdd = new ArrayList<>();
        if(this.events == null || this.events.isEmpty()) return events;

        for (PaymentEvent e: events){
            if(!containsEvent(this.events, e)){
                eventsToAdd.add(e);
            }
        }
        return eventsToAdd;
    }

    /**
     * Linear scan, so filtering a batch of n events against m held events costs up to n times m
     * toString comparisons.
     */
    private boolean containsEvent(List<PaymentEvent> events, PaymentEvent event){
        if(events == null || events.isEmpty()) return false;

        for (PaymentEvent e: events){
            if(isSameEvent(e,event)) return true;
        }

        return false;
    }

    /**
     * Two events count as the same when their toString texts are equal, so the matching depends on
     * what PaymentEvent.toString includes.
     */
    private boolean isSameEvent(PaymentEvent event1, PaymentEvent event2){
        return event1.toString().equals(event2.toString());
    }

    /**
     * Sets the card margins by position, handles the footer, then rebuilds the card body from
     * scratch for the day group at this position, inflating one new view per event.
     */
    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {

        FrameLayout.LayoutParams cardViewMargin = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // The first card gets the larger first/last top margin and the last day group the larger
        // bottom margin, while all others use the middle value on both sides. With a single group,
        // position 0 matches the first branch, so its bottom margin is the middle value.
        if (position == 0) {
            cardViewMargin.setMargins((int) ViaRiderApplication.getInstance().getResources().getDimension(R.dimen.history_margin_left_rigth),
                    (int) ViaRiderApplication.getInstance().getResources().getDimension(R.dimen.history_margin_top_bottom_first_last),
                    (int) ViaRiderApplication.getInstance().getResources().getDimension(R.dimen.history_margin_left_rigth),
                    (int) ViaRiderApplication.getInstance().getResources().getDimension(R.dimen.history_margin_top_bottom_middle));
        }
        else if (position == dayGroups.size() - 1){
            cardViewMargin.setMargins((int) ViaRiderApplication.getInstance().getResources().getDimension(R.dimen.history_margin_left_rigth),
                    (int) ViaRiderApplication.getInstance().getResources().getDimension(R.dimen.history_margin_top_bottom_middle),
                    (int) ViaRiderApplication.getInstance().getResources().getDimension(R.dimen.history_margin_left_rigth),
                    (int) ViaRiderApplication.getInstance().getResources().getDimension(R.dimen.history_margin_top_bottom_first_last));
        }
        else {
            cardViewMargin.setMargins((int) ViaRiderApplication.getInstance().getResources().getDimension(R.dimen.history_margin_left_rigth),
                    (int) ViaRiderApplication.getInstance().getResources().getDimension(R.dimen.history_margin_top_bottom_middle),
                    (int) ViaRiderApplication.getInstance().getResources().getDimension(R.dimen.history_margin_left_rigth),
                    (int) ViaRiderApplication.getInstance().getResources().getDimension(R.dimen.history_margin_top_bottom_middle));
        }
        holder.cardView.setLayoutParams(cardViewMargin);

        // With a listener, the final position is the footer: 3 day groups give getItemCount 4, and
        // position 3 is never read from dayGroups, whose last index is 2.
        if (loadMoreListener != null) {
            if (position == getItemCount() - 1) {
                if (!loadingMore) {
                    logger.info("Load more");
                    holder.itemView.setVisibility(View.GONE);
                    loadingMore = true;
                    loadMoreListener.onLoadMore(pagingCursor);
                }
                // Returning here matters even while a page is loading, because position
                // dayGroups.size() has no group and dayGroups.get would be out of range.
                return;
            } else {
                // Day cards are set visible explicitly, the opposite of what the footer branch
                // does.
                holder.itemView.setVisibility(View.VISIBLE);
            }
        }

        List<PaymentEvent> events = dayGroups.get(position);
        if (events != null && !events.isEmpty()) {
            // Sorts the group newest first in place; sortAndGroup already builds groups in that
            // order, and this guarantees that events.get(0) is the newest event of the day.
            Collections.sort(events, new Comparator<PaymentEvent>() {
                @Override
                public int compare(PaymentEvent paymentEvent, PaymentEvent t1) {
                    return Double.compare(t1.getEventTs(), paymentEvent.getEventTs());
                }
            });
            final PaymentEvent header = events.get(0);
            // The card shows the credit balance carried by the day's newest event.
            holder.creditValueText.setText(header.getCreditBalance());
            // The header prefers the ride's pickup time when it is known (> 0) and the event is not
            // post-ride, and falls back to the event time otherwise.
            if(!header.isPostRide() && header.getRideHistoryDetails() != null && header.getRideHistoryDetails().getPickupTs() > 0)
                holder.dateText.setText(DateUtils2.formatDay(new Date((long) (header.getRideHistoryDetails().getPickupTs() * 1000))));
            else
                holder.dateText.setText(DateUtils2.formatDay(new Date((long) (header.getEventTs() * 1000))));

            // Clearing the body first keeps a rebind from appending a second copy of the day's
            // rows.
            holder.bodyContainer.removeAllViews();
            int viewsAdded = 0;
            for (final PaymentEvent event : events) {
                if(event == null)continue;

                // buildEventView returns null for event types it has no builder for; such events
                // are skipped and do not count toward viewsAdded.
                View view = buildEventView(event, holder);
                if(view == null)
                    continue;

                // Only the first row actually added hides its divider, so a skipped event at index
                // 0 does not leave the next row with a leading divider.
                if(viewsAdded == 0 && view.findViewById(R.id.divider)!= null)
                    view.findViewById(R.id.divider).setVisibility(View.GONE);

                viewsAdded++;
                holder.bodyContainer.addView(view);
                // Only these five types open details on tap, and the switch has no default, so
                // other rows get no click listener. clickListener is read at tap time, so when it
                // is null a tap does nothing.
                switch (event.getPaymentEventType()) {
                    case RIDE_NO_SHOW:
                    case RIDE_CANCEL:
                    case RIDE_PASSENGER_COUNT_CHANGE:
                    case RIDE:
                    case REFUND:
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (clickListener != null) clickListener.onPaymentEvent(event);
                            }
                        });
                }
            }
        }

        // The credit views are hidden when the billing config reports no billing type other than
        // none, or when creditVisible is false.
        if (!ConfigManager.BillingConfig.hasNonNoneBillingType() || !creditVisible) {
            holder.creditValueText.setVisibility(View.GONE);
            holder.creditLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Every position, footer included, inflates history_card without attaching it, because
     * RecyclerView adds the view to the parent itself.
     */
    @Override
    @NonNull
    public HistoryViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.history_card, parent, false);
        HistoryViewHolder vh = new HistoryViewHolder(v);
        return vh;
    }

    /**
     * Sets the value that the next footer bind passes to onLoadMore.
     */
    public void setPagingCursor(double pagingCursor) {
        this.pagingCursor = pagingCursor;
    }

    /**
     * The caller must pass false after a page arrives; until then the footer will not request
     * another page.
     */
    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    private void setEventTime(SizeAdjustingTextView timeTextView, PaymentEvent event) {

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(Double.valueOf(event.getEventTs()).longValue());

        // eventTs is in seconds, so it is multiplied by 1000 before formatting the time of day;
        // for example 1500.25 becomes 1500250 ms.
        timeTextView.setText(DateUtils2.formatTime(new Date((long) (event.getEventTs() * 1000))));
    }

    /**
     * Shows the event's time of day and, for post-ride events with a known pickup time, the full
     * pickup date in tvDateForPostEvent. This complements the card header, which uses the pickup
     * time only for events that are not post-ride.
     */
    private void bindTimes(View detailView, PaymentEvent event) {
        SizeAdjustingTextView eventTime = detailView.findViewById(R.id.history_event_time);

        setEventTime(eventTime, event);

        CustomTextView tvDate = detailView.findViewById(R.id.tvDateForPostEvent);

        if(event.isPostRide() && event.getRideHistoryDetails() != null && event.getRideHistoryDetails().getPickupTs() >0 ){
            tvDate.setText(DateUtils2.formatDate(new Date((long) (event.getRideHistoryDetails().getPickupTs() * 1000))));
            tvDate.setVisibility(View.VISIBLE);
        } else
            tvDate.setVisibility(View.GONE);
    }

    /**
     * Toggles the business ride badge from ProfileUtils.isBusinessRide; every builder reaches this
     * through applyVerticalPadding.
     */
    private void bindBusinessRide(View eventView, PaymentEvent payment) {
        eventView.findViewById(R.id.llHistoryBusinessRide).setVisibility(ProfileUtils.isBusinessRide(payment)?View.VISIBLE:View.GONE);
    }

    /**
     * Overridable hook for the amount text; buildRideView uses it too, but then overwrites it with
     * getAmountStr for waived rides.
     */
    protected String getAmountText(PaymentEvent event) {
        return event.getAmountStr();
    }

    /**
     * A leading plus after trimming marks a credit and gets the primary color; anything else, such
     * as "-4.50" or "4.50", gets the dark text color. The amount string must not be null.
     */
    private void applyAmountColor(PaymentEvent event, CustomTextView historyEventPaymentAmount) {
        if (event.getAmountStr().trim().startsWith("+")) {
            historyEventPaymentAmount.setTextColor(ContextCompat.getColor(historyEventPaymentAmount.getContext(), R.color.colorPrimary));
        } else {
            historyEventPaymentAmount.setTextColor(ContextCompat.getColor(historyEventPaymentAmount.getContext(), R.color.history_text_dark));
        }
    }

    /**
     * Returns a list of distinct dates (in day format) in the list of events
     *
     * @param events list of payment events
     * @return distinct list of days
     */
    private List<String> getDistinctDays(List<PaymentEvent> events) {
        // A HashSet drops repeated days but loses their order, which is why sortAndGroup sorts the
        // groups afterwards. Days come from the event time, not from the pickup time that the
        // header may show.
        Set<String> strStrings = new HashSet<>();
        for (PaymentEvent event : events) {
            strStrings.add(DateUtils2.formatDay(new Date((long) (event.getEventTs() * 1000))));
        }
        return new ArrayList<>(strStrings);
    }

    /**
     * Keeps the input order, so groups built from the sorted event list come out newest first;
     * each call scans every event, so grouping costs days times events day formatting calls.
     */
    private List<PaymentEvent> filterEventsByDay(String day, List<PaymentEvent> events) {
        List<PaymentEvent> filteredEvents = new ArrayList<>();
        for (PaymentEvent event : events) {
            if (DateUtils2.formatDay(new Date((long) (event.getEventTs() * 1000))).equalsIgnoreCase(day)) {
                filteredEvents.add(event);
            }
        }

        return filteredEvents;
    }

    /**
     * Rebuilds dayGroups from the full events list. It must run after any change to events and
     * before RecyclerView is notified, because bound positions are read from dayGroups.
     */
    private void sortAndGroup() {
        // Newest first: compare(a=1000, t1=2000) gives a positive result, so the 2000 event sorts before
        // the 1000 event.
        Collections.sort(events, new Comparator<PaymentEvent>() {
            @Override
            public int compare(PaymentEvent paymentEvent, PaymentEvent t1) {
                return Double.compare(t1.getEventTs(), paymentEvent.getEventTs());
            }
        });

        if (dayGroups == null)
            dayGroups = new ArrayList<>();

        // The same dayGroups list is reused and emptied, so groups from an earlier call never
        // linger.
        dayGroups.clear();
        List<String> days = getDistinctDays(events);
        for (String day : days) {
            dayGroups.add(filterEventsByDay(day, events));
        }

        // Sort days
        Collections.sort(dayGroups, new Comparator<List<PaymentEvent>>() {
            @Override
            public int compare(List<PaymentEvent> paymentEvents, List<PaymentEvent> t1) {
                if (paymentEvents == null || paymentEvents.isEmpty())
                    return 0;
                if (t1 == null || t1.isEmpty())
                    return 0;
                // Each group's first event is its newest, so comparing first events in reverse
                // puts the most recent day at index 0. The empty checks return 0, but the groups
                // built above are never empty.
                return Double.compare(t1.get(0).getEventTs(), paymentEvents.get(0).getEventTs());
            }
        });
    }

    /**
     * Amounts are in hundredths and shown without a sign: -1250 becomes 12.5, 1999 becomes 19.99
     * and 300 becomes 3, because the pattern drops zero decimals. The decimal separator follows
     * the default locale.
     */
    private String formatAmount(double amount) {
        return new DecimalFormat("0.##").format(Math.abs(amount / 100));
    }

    /**
     * Resolves strings through the application's localized resources rather than a view's context,
     * applying any format arguments.
     */
    private String getString(int resId, Object... formatArgs) {
        return ViaRiderApplication.getInstance().getLocalizedResources().getString(resId, formatArgs);
    }

    /**
     * Builds an info row with the amount shown, and the title template receives the session's pass
     * name as its argument. The info line prefers the event's own description and, only when that
     * is null, picks the card or no-card template with the formatted amount.
     */
    protected View buildInfoWithAmountView(PaymentEvent event, HistoryViewHolder historyViewHolder, HistoryCardInfoDetailView detailViewEnum) {
        ResponseManager responseManager = ViaRiderApplication.getInstance().getSessionManager();
        View detailView = inflateDetail(historyViewHolder, R.layout.history_card_detail_with_amount_and_info_view);

        ((ImageView) detailView.findViewById(R.id.ivIcon)).setImageResource(detailViewEnum.getIconId());
        ((CustomTextView) detailView.findViewById(R.id.tvTitle)).setText(getString(detailViewEnum.getTitleId(), responseManager.getPassName()));

        CustomTextView historyEventPaymentAmount = detailView.findViewById(R.id.tvHistoryEventPaymentAmount);
        // Visibility is set explicitly because buildInfoView uses the same layout with the amount
        // hidden.
        historyEventPaymentAmount.setVisibility(View.VISIBLE);

        applyAmountColor(event, historyEventPaymentAmount);
        historyEventPaymentAmount.setText(getAmountText(event));

        TextView infoTextView = (CustomTextView) detailView.findViewById(R.id.history_amount_info);
        if(event.getEventDescription() != null){
            infoTextView.setText(event.getEventDescription());
        }else{
            // An empty or null card digits string selects the template without card details;
            // otherwise the four digits become the second format argument.
            if (TextUtils.isEmpty(event.getCardFourDigits()))
                infoTextView.setText(getString(detailViewEnum.getTextWithoutCreditInfoId(), formatAmount(event.getAmount().doubleValue())));
            else
                infoTextView.setText(getString(detailViewEnum.getTextWithCreditInfoId(), formatAmount(event.getAmount().doubleValue()), event.getCardFourDigits()));
        }

        applyVerticalPadding(detailView, event);

        return detailView;
    }

    /**
     * Binds the time and business ride views, then sets the top/bottom padding of the detail's top view.
     */
    private void applyVerticalPadding(View eventViewGroup, PaymentEvent event) {
        bindTimes(eventViewGroup, event);
        bindBusinessRide(eventViewGroup, event);
        RelativeLayout topView = eventViewGroup.findViewById(R.id.history_top_view);
        int topMargin = 0;

        // A RIDE event without ride details is treated as non-personal. A non-personal ride gets
        // the larger first/last padding, applied equally at top and bottom.
        boolean isCharge = PaymentEventType.RIDE.equals(event.getPaymentEventType()) && (event.getRideHistoryDetails() == null || !PersonaType.PERSONAL.equals(event.getRideHistoryDetails().getPersonaType()));

        if (isCharge) {
            topMargin = eventViewGroup.getContext().getResources().getDimensionPixelSize(R.dimen.history_margin_top_bottom_first_last);
        } else {
            topMargin = eventViewGroup.getContext().getResources().getDimensionPixelSize(R.dimen.history_margin_top_bottom_middle);
        }

        // Padding goes only to history_top_view and keeps its left and right padding; for example
        // a RIDE with PERSONAL persona gets the middle dimension at top and bottom, and a REFUND
        // gets the same.
        topView.setPadding(topView.getPaddingLeft(), topMargin, topView.getPaddingRight(), topMargin);
    }

    /**
     * Builds an amount row for events with a fixed label; unlike the info builders, the title
     * resource is set directly, with no format arguments.
     */
    protected View buildDefaultView(PaymentEvent event, HistoryViewHolder historyViewHolder, HistoryDefaultDetailView detailViewEnum) {
        View detailView = inflateDetail(historyViewHolder, R.layout.history_card_detail_with_amount_view);

        ((ImageView) detailView.findViewById(R.id.ivIcon)).setImageResource(detailViewEnum.getIconId());
        ((CustomTextView) detailView.findViewById(R.id.tvTitle)).setText(detailViewEnum.getTitleId());

        ImageView ivArrow = detailView.findViewById(R.id.ivArrow);
        // Bonus, compensation and revoke rows hide the arrow; none of these types is made tappable
        // in onBindViewHolder.
        if (detailViewEnum == HistoryDefaultDetailView.BONUS || detailViewEnum == HistoryDefaultDetailView.COMPENSATION || detailViewEnum == HistoryDefaultDetailView.REVOKE)
            ivArrow.setVisibility(View.GONE);
        else
            ivArrow.setVisibility(View.VISIBLE);

        CustomTextView historyEventPaymentAmount = detailView.findViewById(R.id.tvHistoryEventPaymentAmount);
        applyAmountColor(event, historyEventPaymentAmount);
        historyEventPaymentAmount.setText(getAmountText(event));

        applyVerticalPadding(detailView, event);

        return detailView;
    }

    /**
     * Same layout and text rules as buildInfoWithAmountView, but the amount view is hidden, so
     * only the info line carries the amount through formatAmount.
     */
    protected View buildInfoView(PaymentEvent event, HistoryViewHolder historyViewHolder, HistoryCardInfoDetailView detailViewEnum) {
        ResponseManager responseManager = ViaRiderApplication.getInstance().getSessionManager();
        View detailView = inflateDetail(historyViewHolder, R.layout.history_card_detail_with_amount_and_info_view);

        ((ImageView) detailView.findViewById(R.id.ivIcon)).setImageResource(detailViewEnum.getIconId());
        ((CustomTextView) detailView.findViewById(R.id.tvTitle)).setText(getString(detailViewEnum.getTitleId(), responseManager.getPassName()));

        CustomTextView historyEventPaymentAmount = detailView.findViewById(R.id.tvHistoryEventPaymentAmount);
        historyEventPaymentAmount.setVisibility(View.GONE);

        TextView infoTextView = (CustomTextView) detailView.findViewById(R.id.history_amount_info);
        if(event.getEventDescription() != null){
            infoTextView.setText(event.getEventDescription());
        }else{
            if (TextUtils.isEmpty(event.getCardFourDigits()))
                infoTextView.setText(getString(detailViewEnum.getTextWithoutCreditInfoId(), formatAmount(event.getAmount().doubleValue())));
            else
                infoTextView.setText(getString(detailViewEnum.getTextWithCreditInfoId(), formatAmount(event.getAmount().doubleValue()), event.getCardFourDigits()));
        }

        applyVerticalPadding(detailView, event);

        return detailView;
    }

    /**
     * Shows the amount and who took part in the referral: the referrer's name is preferred and the
     * referee's is used otherwise, and with both empty the text stays as inflated.
     * getReferralDetails must not be null.
     */
    protected View buildReferralView(PaymentEvent event, HistoryViewHolder historyViewHolder) {
        View detailView = inflateDetail(historyViewHolder, R.layout.history_card_refferal_view);

        CustomTextView historyEventPaymentAmount = detailView.findViewById(R.id.tvHistoryEventPaymentAmount);
        TextView referralUserNameView = (CustomTextView) detailView.findViewById(R.id.history_referral_user);

        applyAmountColor(event, historyEventPaymentAmount);
        historyEventPaymentAmount.setText(getAmountText(event));
        if (!TextUtils.isEmpty(event.getReferralDetails().getReferrerName()))
            referralUserNameView.setText(getString(R.string.history_referral_user_referrer, event.getReferralDetails().getReferrerName()));
        else if (!TextUtils.isEmpty(event.getReferralDetails().getRefereeName()))
            referralUserNameView.setText(getString(R.string.history_referral_user_referee, event.getReferralDetails().getRefereeName()));

        applyVerticalPadding(detailView, event);

        return detailView;
    }

    /**
     * Only a SHARED_TAXI supplier yields the shared taxi icon; VIA_EXPRESS, other suppliers and
     * missing details all keep the default ride icon.
     */
    public int getRideIconId(PaymentEvent event) {
        int rideIconId = R.drawable.ic_history_ride;
        if(!isViaExpress(event) && isSharedTaxi(event)){
            rideIconId = R.drawable.ic_history_ride_st;
        }else if (isViaExpress(event)){
            rideIconId = R.drawable.ic_history_ride;
        }

        return rideIconId;
    }

    /**
     * Full ride row, used for RIDE events that are not post-ride and for post-ride rides that
     * failed without a waiver.
     */
    protected View buildRideView(PaymentEvent event, HistoryViewHolder historyViewHolder) {
        View detailView = inflateDetail(historyViewHolder, R.layout.history_card_ride_view);

        RideHistoryDetails rideHistoryDetails = event.getRideHistoryDetails();

        // Addresses are written only when both lists exist and are non-empty, and only their first
        // entries are shown, with AddressUtils removing the region suffix.
        if (rideHistoryDetails != null && event.getRideHistoryDetails().getDestinationAddress()!=null && event.getRideHistoryDetails().getOriginAddress()!=null && !event.getRideHistoryDetails().getOriginAddress().isEmpty() && !event.getRideHistoryDetails().getDestinationAddress().isEmpty()) {
            TextView rideOriginView = (CustomTextView) detailView.findViewById(R.id.history_ride_origin);
            TextView rideDestinationView = (CustomTextView) detailView.findViewById(R.id.history_ride_destination);

            rideOriginView.setText(AddressUtils.removeRegionSuffix(event.getRideHistoryDetails().getOriginAddress().get(0)));
            rideDestinationView.setText(AddressUtils.removeRegionSuffix(event.getRideHistoryDetails().getDestinationAddress().get(0)));
        }
        ImageView historyRideIcon = detailView.findViewById(R.id.ivRideIcon);
        historyRideIcon.setImageResource(getRideIconId(event));

        CustomTextView historyEventPaymentAmount = detailView.findViewById(R.id.tvHistoryEventPaymentAmount);

        historyEventPaymentAmount.setText(getAmountText(event));
        historyEventPaymentAmount.setTextColor(ContextCompat.getColor(detailView.getContext(), R.color.history_text_dark));

        LinearLayout layoutDeclined = detailView.findViewById(R.id.history_ride_failed_container);

        // Checked in this order: a waived ride shows the raw amount string in dark text and leaves
        // the declined container as inflated, a failed ride shows the container and red text, and
        // any other ride hides it and colors the amount by sign.
        if (event.isWaived()) {
            historyEventPaymentAmount.setText(event.getAmountStr());
        } else if (event.isFailed()) {
            layoutDeclined.setVisibility(View.VISIBLE);
            historyEventPaymentAmount.setTextColor(ContextCompat.getColor(detailView.getContext(), R.color.colorHistoryCardRed));
        } else {
            layoutDeclined.setVisibility(View.GONE);
            applyAmountColor(event, historyEventPaymentAmount);
        }

        applyVerticalPadding(detailView, event);

        detailView.findViewById(R.id.tvViaExpressLabel).setVisibility(isViaExpress(event)?View.VISIBLE:View.GONE);

        return detailView;
    }

    /**
     * Null-safe checks on the supplier: a null event, null details or null supplier each yield
     * false.
     */
    private boolean isSharedTaxi(PaymentEvent event) {
        return event != null && event.getRideHistoryDetails() != null && event.getRideHistoryDetails().getRideSupplier() != null && event.getRideHistoryDetails().getRideSupplier().equals(RideSupplier.SHARED_TAXI);
    }

    private boolean isViaExpress(PaymentEvent event) {
        return event != null && event.getRideHistoryDetails() != null && event.getRideHistoryDetails().getRideSupplier() != null && event.getRideHistoryDetails().getRideSupplier().equals(RideSupplier.VIA_EXPRESS);
    }

    /**
     * Inflates with the body container as parent so the layout params fit it, but does not attach;
     * onBindViewHolder adds the view after deciding on its divider.
     */
    private View inflateDetail(HistoryViewHolder historyViewHolder, int layoutId) {
        return LayoutInflater.from(historyViewHolder.bodyContainer.getContext()).inflate(layoutId, historyViewHolder.bodyContainer, false);
    }

    /**
     * Picks a builder from the event type and the post-ride, waived and failed flags; a type
     * without a case returns null and the caller skips it.
     */
    protected View buildEventView(PaymentEvent event, HistoryViewHolder historyViewHolder) {
        switch (event.getPaymentEventType()) {
            case RIDE:
                // Waived is checked first, so a post-ride ride that is both waived and failed
                // shows as refunded, while a post-ride failed ride falls through to the full ride
                // view. Example: post-ride, not waived, not failed gives RIDE_CHARGED.
                if (event.isPostRide() && event.isWaived())
                    return buildDefaultView(event,historyViewHolder, HistoryDefaultDetailView.RIDE_REFUNDED);
                else if (event.isPostRide() && !event.isFailed())
                    return buildDefaultView(event,historyViewHolder, HistoryDefaultDetailView.RIDE_CHARGED);
                else
                    return buildRideView(event,historyViewHolder);
            case RIDE_CANCEL:
                // The first else pairs with the inner if and the last else with the outer one:
                // post-ride and waived gives CANCELLATION_REFUNDED, post-ride otherwise gives
                // CANCELLATION_CHARGED, and not post-ride gives RIDE_CANCEL.
                if (event.isPostRide())
                    if (event.isWaived())
                        return buildDefaultView(event,historyViewHolder, HistoryDefaultDetailView.CANCELLATION_REFUNDED);
                    else
                        return buildDefaultView(event,historyViewHolder, HistoryDefaultDetailView.CANCELLATION_CHARGED);
                else
                    return buildDefaultView(event, historyViewHolder, HistoryDefaultDetailView.RIDE_CANCEL);
            case RIDE_NO_SHOW:
                if (event.isPostRide() && event.isWaived())
                    return buildDefaultView(event,historyViewHolder, HistoryDefaultDetailView.NO_SHOW_REFUNDED);
                else if (event.isPostRide())
                    return buildDefaultView(event,historyViewHolder, HistoryDefaultDetailView.NO_SHOW_CHARGED);
                else
                    return buildDefaultView(event,historyViewHolder, HistoryDefaultDetailView.RIDE_NO_SHOW);
            case RIDE_PASSENGER_COUNT_CHANGE:
                return buildDefaultView(event,historyViewHolder, HistoryDefaultDetailView.RIDE_PASSENGER_COUNT_CHANGE);
            // Refunds, manual payments and ticket purchases use the info-only row, while the
            // subscription and credit cases below keep the amount visible.
            case REFUND:
                return buildInfoView(event,historyViewHolder, HistoryCardInfoDetailView.REFUND);
            case MANUAL_PAYMENT:
                return buildInfoView(event,historyViewHolder, HistoryCardInfoDetailView.MANUAL_PAYMENT);
            case REFERRAL:
                return buildReferralView(event, historyViewHolder);
            case BONUS:
                return buildDefaultView(event, historyViewHolder, HistoryDefaultDetailView.BONUS);
            case REVOKE:
                return buildDefaultView(event, historyViewHolder, HistoryDefaultDetailView.REVOKE);
            case COMPENSATION:
                return buildDefaultView(event, historyViewHolder, HistoryDefaultDetailView.COMPENSATION);
            case SUBSCRIPTION_PURCHASE:
                return buildInfoWithAmountView(event, historyViewHolder, HistoryCardInfoDetailView.VIAPASS_PURCHASE);
            case SUBSCRIPTION_REFUND:
                return buildInfoWithAmountView(event,historyViewHolder, HistoryCardInfoDetailView.REFUND_VIAPASS);
            case TICKETS_PURCHASED:
                return buildInfoView(event,historyViewHolder, HistoryCardInfoDetailView.TICKETS_PURCHASED);
            case CREDIT_PURCHASE:
                return buildInfoWithAmountView(event,historyViewHolder, HistoryCardInfoDetailView.CREDIT_PURCHASE);
            case REFUND_CREDIT:
                return buildInfoWithAmountView(event,historyViewHolder, HistoryCardInfoDetailView.REFUND_CREDIT);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // A null dayGroups counts as empty with no footer; otherwise the footer adds one position
        // when a listener is set.
        return dayGroups != null ? dayGroups.size() + (loadMoreListener != null ? 1 : 0) : 0;
    }

    /**
     * Appends only events not already held, re-sorts and regroups everything, then refreshes the
     * whole list. loadingMore is left as it is, so the caller also calls setPagingCursor and
     * setLoadingMore(false) before the footer can fetch another page.
     */
    public void addEvents(List<PaymentEvent> events) {
        if (this.events == null)
            this.events = new ArrayList<>();

        List<PaymentEvent> listToAdd = excludeKnownEvents(events);
        this.events.addAll(listToAdd);
        this.sortAndGroup();
        notifyDataSetChanged();
    }

    /**
     * Called from a footer bind only while loadingMore is false, with the cursor set through
     * setPagingCursor.
     */
    public interface LoadMoreListener {
        void onLoadMore(double pagingCursor);
    }


    public static class HistoryViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;
        private LinearLayout bodyContainer;

        public CustomTextView dateText;
        public CustomTextView creditValueText;
        public CustomTextView creditLabel;

        /**
         * Looks up the card's views once; setIsRecyclable(false) keeps RecyclerView from reusing
         * this holder for another position.
         */
        public HistoryViewHolder(View v) {
            super(v);
            setIsRecyclable(false);
            dateText = v.findViewById(R.id.history_event_date);
            cardView = v.findViewById(R.id.card_view);
            creditValueText = v.findViewById(R.id.history_event_remaining_credit_value);
            creditLabel = v.findViewById(R.id.history_event_remaining_credit);
            bodyContainer = v.findViewById(R.id.history_element_body_container);
        }
    }


    /**
     * Icon and title pairs for the amount rows that buildEventView chooses for rides,
     * cancellations, no-shows and credit adjustments.
     */
    protected enum HistoryDefaultDetailView {
        BONUS(R.drawable.ic_history_bonus, R.string.history_bonus),
        COMPENSATION(R.drawable.ic_history_compensation, R.string.history_compensation),
        REVOKE(R.drawable.ic_history_revoke, R.string.history_revoke),
        RIDE_REFUNDED(R.drawable.ic_history_waived_ride, R.string.history_ride_refunded),
        RIDE_CHARGED(R.drawable.ic_history_recharge, R.string.history_charged),
        RIDE_CANCEL(R.drawable.ic_history_ride_cancelled, R.string.history_ride_cancelled),
        CANCELLATION_REFUNDED(R.drawable.ic_history_recharge, R.string.history_cancellation_refunded),
        CANCELLATION_CHARGED(R.drawable.ic_history_recharge, R.string.history_cancellation_charged),
        RIDE_NO_SHOW(R.drawable.ic_history_no_show, R.string.history_ride_no_show),
        NO_SHOW_REFUNDED(R.drawable.ic_history_no_show, R.string.history_ride_no_show_refunded),
        NO_SHOW_CHARGED(R.drawable.ic_history_no_show, R.string.history_no_show_charged),
        RIDE_PASSENGER_COUNT_CHANGE(R.drawable.ic_history_plus_passengers, R.string.history_passengers_count_change);

        private int iconId;
        private int titleId;

        HistoryDefaultDetailView(int iconId, int titleId) {
            this.iconId = iconId;
            this.titleId = titleId;
        }

        public int getIconId() {
            return iconId;
        }

        public int getTitleId() {
            return titleId;
        }
    }

    /**
     * Icon, title and two info templates per info row; the constructor takes the template without
     * card details third and the one with card details fourth, the reverse of the field order.
     */
    protected enum HistoryCardInfoDetailView {
        MANUAL_PAYMENT(R.drawable.ic_history_manual_payment, R.string.history_manual_payment, R.string.history_charged_info_text, R.string.history_charged_info_text_with_card),
        REFUND(R.drawable.ic_history_refund_credit, R.string.history_manual_payment_refunded, R.string.history_refund_info_text, R.string.history_refund_info_text_with_card),
        CREDIT_PURCHASE(R.drawable.ic_history_credit_purchase, R.string.history_credit_purchase, R.string.history_charged_info_text, R.string.history_charged_info_text_with_card),
        REFUND_CREDIT(R.drawable.ic_history_refund_credit, R.string.history_refund_credit, R.string.history_refund_info_text, R.string.history_refund_info_text_with_card),
        VIAPASS_PURCHASE(R.drawable.ic_history_via_pass, R.string.history_viapass_purchase, R.string.history_charged_info_text, R.string.history_charged_info_text_with_card),
        REFUND_VIAPASS(R.drawable.ic_history_refund_credit, R.string.history_refund_viapass, R.string.history_refund_info_text, R.string.history_refund_info_text_with_card),
        TICKETS_PURCHASED(R.drawable.ic_history_ticket, R.string.history_tickets_purchased, R.string.history_charged_info_text, R.string.history_charged_info_text_with_card);

        private int iconId;
        private int titleId;
        private int textWithCreditInfoId;
        private int textWithoutCreditInfoId;

        HistoryCardInfoDetailView(int iconId, int titleId, int textWithoutCreditInfoId, int textWithCreditInfoId) {
            this.iconId = iconId;
            this.titleId = titleId;
            this.textWithoutCreditInfoId = textWithoutCreditInfoId;
            this.textWithCreditInfoId = textWithCreditInfoId;
        }

        private int getTextWithCreditInfoId() {
            return textWithCreditInfoId;
        }

        private int getTextWithoutCreditInfoId() {
            return textWithoutCreditInfoId;
        }

        public int getIconId() {
            return iconId;
        }

        public int getTitleId() {
            return titleId;
        }
    }
}
