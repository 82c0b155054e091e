package via.rider.viewmodel;

import android.text.TextUtils;

import io.reactivex.Observable;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import via.rider.ViaRiderApplication;
import via.rider.frontend.entity.ride.ProposalContainer;
import via.rider.frontend.entity.ride.ProposalType;
import via.rider.frontend.entity.ride.RideProposal;
import via.rider.frontend.entity.ride.RideScheduleInfo;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.ride.recurring.FrequencyHeader;
import via.rider.frontend.response.ProposalResponse;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.model.ScheduledRideState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * Turns a proposal response into the items shown by a {@link ProposalView}. An implementer gets the
 * view methods as defaults built on its hooks (adapter, footer, processed selection) and names the
 * events for the buttons of its dialog states.
 */
public interface ProposalResponseHandler extends ProposalView {
    void onProposalResponseProcessed(ProposalContainer selectedProposal);

    void createProposalsAdapter(Context context, List<ScheduledRideState> items, boolean isOutOfZoneProposal);

    void addFooterItem(List<ScheduledRideState> currentItems);

    List<Class<?>> getDialogStates();

    Class<? extends Event<?>> getPositiveButtonEvent(State<?> fromState);

    Class<? extends Event<?>> getNegativeButtonEvent(State<?> fromState);

    /**
     * Dialog button events carry no payload unless an implementer gives one.
     */
    default Object getDialogEventPayload(State<?> fromState, Class<? extends Event<Object>> fromEvent) {
        return null;
    }

    default void processProposalResponse(ProposalResponse proposal) {
        handleProposalResponse(this, proposal);
    }

    @Override
    default void onProposalResponse(ProposalResponse proposal) {
        processProposalResponse(proposal);
    }

    /**
     * The rows are handed over again, complete, in showProposalItems; the list given here is the
     * same one, so nothing is kept from it.
     */
    @Override
    default void setProposalItems(List<ScheduledRideState> proposalItems) {
    }

    /**
     * The footer goes below every row, then the adapter is made. The list counts as out of zone
     * when no row carries a proposal (only unavailable providers or notes).
     */
    @Override
    default void showProposalItems(Context context, List<ScheduledRideState> proposalItems, boolean makeSelectionVisible) {
        boolean isOutOfZoneProposal = true;
        for (ScheduledRideState item : proposalItems) {
            if (item != null && item.getRideDetails() != null) {
                isOutOfZoneProposal = false;
                break;
            }
        }
        addFooterItem(proposalItems);
        createProposalsAdapter(context, proposalItems, isOutOfZoneProposal);
    }

    @Override
    default void showSelectedProposal(ProposalContainer selectedCar) {
        onProposalResponseProcessed(selectedCar);
    }

    /**
     * converts received proposal information into data that is connected to the view
     */
    public static void handleProposalResponse (ProposalView view, ProposalResponse proposal) {
        // A null response returns before the view is touched, so the view keeps whatever it showed
        // before.
        if (proposal == null) {
            return;
        }

        Map<Long, ProposalContainer> proposalMap = new HashMap<>();

        List<ProposalContainer> viaProposals = new ArrayList<>();
        List<ProposalContainer> privateProposals = new ArrayList<>();

        List<ProposalContainer> proposalContainers = proposal.getProposals();

        // The single proposal field is used when the list is missing, or when the list is empty
        // and that field is set. When set, it is wrapped as one IMMEDIATE container supplied by VIA.
        if (proposalContainers == null || (proposalContainers.isEmpty() && proposal.getProposal() != null)) {
            proposalContainers = new ArrayList<>();
            RideProposal legacyProposal = proposal.getProposal();
            if (legacyProposal != null) {
                proposalContainers.add(
                        new ProposalContainer(
                                ProposalType.IMMEDIATE, legacyProposal, RideSupplier.VIA, null, false, proposal.getCurrencyCode(), null, false, legacyProposal.getRideCategoryLabel(), null, null, false, false, null));
            }
        }

        // Only returns when both lists are empty. Unavailable providers alone still produce rows.
        if (ListUtils.isEmpty(proposalContainers) && ListUtils.isEmpty(proposal.getUnavailableProviders())) {
            return;
        }

        Double expiryTime = null;
        // The expiry time is taken from the first proposal that has one. With A (none) and B
        // (30.0), it is 30.0.
        for (int i = 0; i < proposalContainers.size(); i++) {
            ProposalContainer proposalContainer = proposalContainers.get(i);
            RideProposal rideProposal = proposalContainer.getProposal();

            proposalMap.put(rideProposal.getProposalId(), proposalContainer);

            final ProposalContainer container = proposalContainers.get(i);
            if (container.getRideSupplier() == RideSupplier.VIA_PRIVATE) {
                privateProposals.add(proposalContainers.get(i));
            } else {
                viaProposals.add(proposalContainers.get(i));
            }

            // take the first available expiry time
            if (expiryTime == null && rideProposal.getTimeToExpiry() != null) {
                expiryTime = rideProposal.getTimeToExpiry();
            }
        }

        final Double expiryTimeFinal = expiryTime;

       // Each container becomes a ScheduledRideState built with false, and the view's rows keep
       // the containers' order.
       Observable.fromIterable(proposalContainers)
                .map(e -> new ScheduledRideState(e, false))
                .toList()
                .subscribe(proposalItems -> {

                    view.setProposalItems(proposalItems);
                    List<RideScheduleInfo> unavailableProviders  = proposal.getUnavailableProviders();

                    if (unavailableProviders != null && !unavailableProviders.isEmpty()) {
                        for (RideScheduleInfo checkNotificationWrapper : unavailableProviders) {
                            ScheduledRideState checkNotification = new ScheduledRideState();
                            checkNotification.setScheduleInfo(checkNotificationWrapper);
                            proposalItems.add(checkNotification);
                        }
                    }

                    FrequencyHeader recurringSchedule = proposal.getFrequencyHeader();
                    if (recurringSchedule != null) {
                        ScheduledRideState checkNotification = new ScheduledRideState();
                        checkNotification.setRecurringSchedule(recurringSchedule);
                        // Index 0 puts the recurring header above the proposals. Unavailable
                        // providers and the cost note are appended below them, in that order.
                        proposalItems.add(0, checkNotification);
                    }

                    final String note = proposal.getCostDisclaimer();

                    if (!TextUtils.isEmpty(note)) {
                        ScheduledRideState noteModel = new ScheduledRideState();
                        noteModel.setNote(note);
                        proposalItems.add(noteModel);
                    }

                    ScheduledRideState proposalOnSelected = null;
                    if (proposalItems.size() > 0) {
                        // The first plain proposal row is marked scheduled and becomes the
                        // selection. Header, provider and note rows are skipped. If no row
                        // qualifies, the selection stays null.
                        for (ScheduledRideState proposalItem : proposalItems) {
                            if (proposalItem != null && !proposalItem.hasScheduleInfo() && !proposalItem.hasNote() && !proposalItem.hasRecurringSchedule()) {
                                proposalItem.setScheduled(true);
                                proposalOnSelected = proposalItem;
                                break;
                            }
                        }
                    }
                    final boolean manualSelect = false;
                    // Passed as makeSelectionVisible, so the automatic selection is shown without
                    // being flagged as visible.
                    view.showProposalItems(ViaRiderApplication.getInstance(), proposalItems, manualSelect);

                    final ScheduledRideState selectedItem = proposalOnSelected;
                    final ProposalContainer selectedCar = ObjectUtils.resolveOrNull(() -> selectedItem.getRideDetails());

                    // This runs after the rows are already shown. With A (none) and B (30.0), A
                    // receives 30.0.
                    if (expiryTimeFinal != null && !ListUtils.isEmpty(proposalItems)) {
                        // only the first proposal without an expiry time receives it
                        for (ScheduledRideState item : proposalItems) {
                            RideProposal rideProposal = ObjectUtils.resolveOrNull(() -> item.getRideDetails().getProposal());
                            if (rideProposal != null && rideProposal.getTimeToExpiry() == null) {
                                rideProposal.setTimeToExpiry(expiryTimeFinal);
                                break;
                            }
                        }
                    }

                    // Receives null when no proposal row was selected.
                    view.showSelectedProposal(selectedCar);


                }).dispose();
    }

    public static void dispatchProposals(ProposalView view, List proposalItems) {
    }
}
