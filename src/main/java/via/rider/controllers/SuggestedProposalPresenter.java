/*
 * Presents ride proposals in a bottom panel. It receives a ProposalResponse, turns the proposals,
 * unavailable providers, frequency header and cost disclaimer into list items, and selects the top
 * proposal. Selecting a proposal stores its container, supplier, id and time to expiry, then
 * builds a SetProposalEvent that is either posted at once or held until the spinner animation
 * ends. A CountDownTimer driven by the time to expiry posts start, tick and sticky expiry events
 * on the application event bus, and its remaining seconds carry over restarts until it is
 * cancelled or finishes. Scheduling, pricing breakdown, booking details and passenger views are
 * opened through the view, with analytics and accessibility announcements sent along the way.
 */
package via.rider.controllers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.mparticle.MParticle;

import io.reactivex.Observable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

import hannover.rider.R;
import via.rider.ViaRiderApplication;
import via.rider.activities.BaseMapActivity;
import via.rider.activities.BaseRiderActivity;
import via.rider.adapters.ProposalsAdapter;
import via.rider.analytics.logs.trip.SchedulerOpenAnalyticsLog;
import via.rider.analytics.helpers.ProfileAnalyticsMapper;
import via.rider.components.details.BookingDetailsView;
import via.rider.components.map.SuggestedProposalView;
import via.rider.components.passengers.ExtraPassengersView;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.components.tracking.BookingFlowTrackingStep;
import via.rider.components.SingleClickListener;
import via.rider.components.tracking.BookingFlowTracker;
import via.rider.components.tracking.TrackingFlowState;
import via.rider.eventbus.event.AccessibilityAnnouncementEvent;
import via.rider.eventbus.event.ConfirmProposalClickEvent;
import via.rider.eventbus.event.ConfirmTimeslotEvent;
import via.rider.eventbus.event.OpenSchedulerEvent;
import via.rider.eventbus.event.ProposalExpiredEvent;
import via.rider.eventbus.event.ProposalTimerStartedEvent;
import via.rider.eventbus.event.ProposalTimerTickEvent;
import via.rider.eventbus.event.ProposalsHiddenEvent;
import via.rider.eventbus.event.ScheduleChangedEvent;
import via.rider.eventbus.event.SetProposalEvent;
import via.rider.eventbus.event.SpinnerAnimationEndEvent;
import via.rider.eventbus.event.UnavailableProviderClickedEvent;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.location.ManualSelectionWhitelistType;
import via.rider.frontend.entity.location.LocationPolygon;
import via.rider.frontend.entity.ride.PricingBreakdown;
import via.rider.frontend.entity.ride.ProposalType;
import via.rider.frontend.entity.ride.RideInfo;
import via.rider.frontend.entity.ride.RideProposal;
import via.rider.frontend.entity.ride.RideScheduleInfo;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.ride.RouteViewModel;
import via.rider.frontend.entity.ride.ProposalContainer;
import via.rider.frontend.entity.ride.recurring.RecurringOption;
import via.rider.frontend.entity.ride.recurring.RecurringType;
import via.rider.frontend.entity.ride.recurring.FrequencyHeader;
import via.rider.frontend.request.GetPriceBreakdownRequest;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.PrescheduledTimeslotsResponse;
import via.rider.frontend.response.PriceBreakdownResponse;
import via.rider.frontend.response.ProposalResponse;
import via.rider.infra.frontend.error.APIError;
import via.statemachine.utils.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.CalculationUtils;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.callbacks2.GetAccountCallback;
import via.rider.callbacks2.ProposalCallback;
import via.rider.model.ProposalDeeplink;
import via.rider.model.ProposalZoomType;
import via.rider.model.ScheduledRideState;
import via.rider.repository.CityRepository;
import via.rider.repository.PreschedulingTimeslotsRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.util.LocationUtils2;
import via.rider.util.ContextHelper;
import via.rider.util.DialogUtils;

public class SuggestedProposalPresenter extends RideViewController<SuggestedProposalView> implements ProposalCallback, GetAccountCallback {

    private static final ViaLogger logger = ViaLogger.getLogger(SuggestedProposalPresenter.class);
    /**
     * Activity used for dialogs, connectivity checks, repositories and the list adapter; the
     * dialog paths check that it is non-null and not finishing before showing anything.
     */
    protected BaseRiderActivity baseActivity;
    /**
     * Click handler given to every ProposalsAdapter built here; its callbacks write to the
     * presenter's fields and call its private methods, so they share all selection state.
     */
    private final ProposalsAdapter.OnProposalClickListener proposalListener = new ProposalsAdapter.OnProposalClickListener() {

        // Marks a user choice, so a pending delayed zoom switch does nothing, logs VisitProposal,
        // then selects the tapped proposal with its SetProposalEvent posted at once and highlights
        // its row. from_proposal_id is read before selectProposal replaces proposalId, so it holds
        // the previously selected id, or null before any selection.
        @Override
        public void onProposalClick(ProposalContainer proposal, int position) {
            newProposalSelected = true;

            HashMap<String, String> visitProposalProperties = new HashMap<>();
            visitProposalProperties.put("from_proposal_id", SuggestedProposalPresenter.this.proposalId != null ? String.valueOf(SuggestedProposalPresenter.this.proposalId) : null);
            final RideProposal rideProposal = proposal.getProposal();
            visitProposalProperties.put("to_proposal_id", String.valueOf(rideProposal.getProposalId()));

            // An empty proposal type is reported as public_transport for a PUBLIC_TRANSPORT
            // supplier and as via for every other supplier.
            String proposalType = rideProposal.getProposalType();
            if (TextUtils.isEmpty(proposalType)) {
                if (proposal.getRideSupplier() == RideSupplier.PUBLIC_TRANSPORT) {
                    proposalType = "public_transport";
                } else {
                    proposalType = "via";
                }
            }

            visitProposalProperties.put("proposal_ride_type", proposalType);
            visitProposalProperties.put("proposal_uuid", rideProposal.getProposalUUID());
            ProfileAnalyticsMapper.putPreschedulingProperties(visitProposalProperties);
            logAnalyticsEvent("VisitProposal", MParticle.EventType.Navigation, visitProposalProperties);
            selectProposal(proposal, position, false);
            getView().setSelectedProposalPosition(position);
        }

        // With the screen reader on, a tap here confirms the proposal through
        // ConfirmProposalClickEvent and no breakdown is fetched. Otherwise the click is logged
        // when the container has a proposal, and the price breakdown is fetched.
        @Override
        public void onPricingBreakdownClick(ProposalContainer proposal, int position) {
            if (AccessibilityUtils.isVoiceOverEnabled()) {
                ViaRiderApplication.getInstance().getEventBus().post(new ConfirmProposalClickEvent());
            } else {
                if (proposal != null && proposal.getProposal() != null) {
                    Map<String, String> eventAttributes = new HashMap<>();
                    eventAttributes.put("proposal_id", String.valueOf(proposal.getProposal().getProposalId()));
                    eventAttributes.put("is_low_emission", proposal.getProposal().isLowEmission() ? "Yes" : "No");
                    // is_qr is Yes only when the whole chain down to the van's QR code resolves to
                    // a value; any null link along the way gives No.
                    eventAttributes.put("is_qr", ObjectUtils.resolve(() -> proposal.getProposal().getRideInfo().getVanInfo().getQrCode())
                            .isPresent() ? "Yes" : "No");
                    // SHARED_TAXI is reported as taxi, and any supplier not listed in this switch
                    // falls back to via.
                    switch (proposal.getRideSupplier()) {
                        case VIA:
                            eventAttributes.put("ride_supplier", "via");
                            break;
                        case SHARED_TAXI:
                            eventAttributes.put("ride_supplier", "taxi");
                            break;
                        case FLEX:
                            eventAttributes.put("ride_supplier", "flex");
                            break;
                        case VIA_EXPRESS:
                            eventAttributes.put("ride_supplier", "via_express");
                            break;
                        default:
                            eventAttributes.put("ride_supplier", "via");
                            break;
                    }
                    logAnalyticsEvent("proposal_extra_info_click", MParticle.EventType.Other, eventAttributes);
                }

                // The breakdown request uses the presenter's proposalId field, which is the last
                // proposal passed through selectProposal, not necessarily the row whose info
                // button was tapped.
                fetchPricingBreakdown(proposal.getProposalInfoText(), proposal.getProposal().getRideInfo().getShouldShowBookingConfirmation());
            }
        }

        // Posts UnavailableProviderClickedEvent for other listeners and logs the visit with the
        // fixed ride type unavailable_provider and no proposal ids.
        @Override
        public void onRequestProposalsAgainClick() {
            ViaRiderApplication.getInstance().getEventBus().post(new UnavailableProviderClickedEvent());
            HashMap<String, String> visitProposalProperties = new HashMap<>();
            visitProposalProperties.put("proposal_ride_type", "unavailable_provider");
            logAnalyticsEvent("VisitProposal", MParticle.EventType.Navigation, visitProposalProperties);
        }
    };
    /**
     * Whether the current flow books a prescheduled ride. It is set only through
     * configureLocations, and when true it suppresses accessibility announcements and breakdown
     * requests.
     */
    private boolean prescheduled;

    private RideSupplier selectedSupplier;
    private ProposalContainer selectedProposal;
    /**
     * Proposals of the latest response keyed by proposal id. It is replaced on each onSuccess and
     * is null before the first, so getProposalById returns null then. When two containers share an
     * id, the later one is kept.
     */
    private HashMap<Long, ProposalContainer> proposalsById;
    private String nearEndPointText;
    private String nearStartPointText;
    private String pickupLabel;
    private @Nullable String label;
    /**
     * Seconds left to choose the proposal. It comes from the selected proposal, or failing that
     * from the first list item that has one. It stays null when no proposal carries it, and then
     * the countdown never starts.
     */
    private Double timeToExpiry;
    /**
     * Whole seconds still left on the countdown, updated on each tick. It survives a restart, so a
     * new timer resumes rather than starting over. Finish and cancel clear it.
     */
    private Long remainingSeconds;
    private Long proposalId;
    /**
     * The active countdown. It is null until the first start and is kept after cancel or finish;
     * onSuccess uses that to tell a first start from a later one.
     */
    private CountDownTimer proposalExpiryTimer;
    /**
     * True for two seconds after the countdown finishes, then cleared by a delayed main-thread
     * task.
     */
    private boolean spinnerTimerFinished = false;
    private boolean timerRunning = false;
    /**
     * Last SetProposalEvent built by postSetProposalEvent; it is posted and cleared when the
     * spinner animation ends.
     */
    private SetProposalEvent pendingSetProposalEvent;
    private List<LocationPolygon> locations;
    /**
     * Set when the user taps a proposal and reset when new proposals arrive; a true value stops
     * the delayed zoom switch.
     */
    private boolean newProposalSelected = false;
    private String requestId;
    /**
     * Counts from the last response: the primary count covers proposals from every supplier except
     * VIA_PRIVATE, and the secondary count covers VIA_PRIVATE ones. getTotalProposalCount returns
     * their sum.
     */
    private int primaryProposalCount = 0;
    private int secondaryProposalCount = 0;
    /**
     * True when the last response had any VIA, FLEX, VIA_EXPRESS, VIA_PRIVATE or
     * AUTONOMOUS_VEHICLE proposal. It blocks the default scheduling item and keeps zoom allowed
     * while a shared taxi is selected.
     */
    private boolean hasNonTaxiProposals;
    private boolean hasPublicTransportProposals = false;
    /**
     * Set when the proposal flow was cancelled; it keeps the delayed zoom switch from running.
     */
    private boolean proposalCancelled = false;
    /**
     * Type of the selected proposal, IMMEDIATE until one is selected.
     */
    private ProposalType proposalType = ProposalType.IMMEDIATE;

    /**
     * Schedule chosen in the scheduler or built by the schedule entry points; hideView and
     * clearSchedule reset it to null.
     */
    private RideSchedule rideSchedule;
    private PricingBreakdownRepository pricingRepository;

    private String originLabel;
    private String destinationLabel;
    private LocationPolygon originLocation;
    private LocationPolygon destinationLocation;
    private LatLng originLatLng;
    private LatLng destinationLatLng;
    private LatLng pickupLatLng;
    /**
     * Walking distance to pickup of the last ride read by updateLocationsFromRide or
     * showProposalInfo.
     */
    private int walkingDistanceMeters;
    /**
     * Combined with prescheduled to form the second argument of updateView when a response
     * arrives.
     */
    private boolean firstProposalFlag;
    /**
     * Which end, if any, the user picked manually from a whitelist; for PICKUP or DROPOFF,
     * showProposalInfo uses the polygon label instead of the ride's description.
     */
    private ManualSelectionWhitelistType manualSelectionType;

    /**
     * Wires the view listeners and the open and confirm schedule click handlers once at creation.
     * The pricing repository created here later receives the passenger count of each selected
     * proposal.
     */
    public SuggestedProposalPresenter(BaseRiderActivity baseActivity, SuggestedProposalView view) {
        super(view);
        this.baseActivity = baseActivity;
        pricingRepository = new PricingBreakdownRepository(ViaRiderApplication.getInstance());
        getView().setListeners();

        setupClickListeners();
    }

    /**
     * Creates a Proposal Adapter
     *
     * @param context            - Activity hosting the list
     * @param proposals          - The list items to show
     * @param proposalListener   - Listener to proposal clicks
     * @param isScheduleAllowed
     * @return - Proposal Adapter
     */
    private ProposalsAdapter createProposalAdapter(Activity context,
                                                   List<ScheduledRideState> proposals,
                                                   ProposalsAdapter.OnProposalClickListener proposalListener,
                                                   boolean isScheduleAllowed
    ) {
        // The adapter's scheduling flag is true only when the response had no non-taxi proposal
        // and the caller's boolean is true. processProposalResponse passes whether every
        // non-private proposal starts or ends where only shared taxi serves.
        return new ProposalsAdapter(context,
                proposals,
                proposalListener,
                !hasNonTaxiProposals && isScheduleAllowed,
                getView().getMinItemsToShow(), isPrescheduled());
    }

    /**
     * Handles the pricing dismissed event.
     *
     * @param dialogInterface - Dialog interface
     * @param i               - Clicked button
     */
    private void onPricingDismissed(DialogInterface dialogInterface, int i) {
        // Closing the pricing-unavailable dialog hides the progress layout and makes the proposals
        // clickable again.
        getView().hideProgressLayout();
        getView().setProposalsClickable(true);
    }

    /**
     * Handles the connectivity dismissed event.
     *
     * @param dialogInterface - Dialog interface
     * @param i               - Clicked button
     */
    private void onConnectivityDismissed(DialogInterface dialogInterface, int i) {
        // Re-enables the list that fetchPricingBreakdown disables before showing the no-connection
        // dialog.
        getView().setRecyclerViewClickable(true);
    }

    /**
     * Handles the pricing breakdown response.
     *
     * @param target - Route view model pricing target
     */
    private void onPricingBreakdownResponse(RouteViewModel target,
                                            boolean shouldShowBookingConfirmation,
                                            PriceBreakdownResponse priceBreakdownResponse) {

        // A missing response or a missing breakdown shows the unavailable dialog instead of an
        // empty breakdown, and the progress layout is hidden in both cases.
        if (priceBreakdownResponse == null
                || priceBreakdownResponse.getPricingBreakdown() == null) {
            showPricingUnavailableDialog();
            getView().hideProgressLayout();
        } else {
            final PricingBreakdown pricingBreakdown = priceBreakdownResponse.getPricingBreakdown();
            showPricingBreakdown(pricingBreakdown, target, shouldShowBookingConfirmation);
        }
    }

    private void onPricingBreakdownError(APIError error) {
        // Errors that arrive after the activity is gone or finishing are dropped, so neither the
        // dialog nor the progress change happens then.
        if (baseActivity != null && !baseActivity.isFinishing()) {
            baseActivity.showErrorDialog(error, (dialog, which) -> onErrorDialogDismissed(dialog, which));
            getView().hideProgressLayout();
        }
    }

    private void onErrorDialogDismissed(DialogInterface dialogInterface, int i) {
        getView().setProposalsClickable(true);
    }

    /**
     * Returns the amount of time which remains to choose the proposal.
     *
     * @param proposal
     * @return
     */
    private Double extractTimeToExpiry(RideProposal proposal) {
        return proposal.getTimeToExpiry();
    }

    /**
     * Makes the container the current selection. It stores the supplier and container, clears the
     * cancelled flag, copies locations and expiry through showProposalInfo, then builds the
     * SetProposalEvent. With activateSilently true the event is only kept as pending, to be posted
     * after the spinner animation. Outside prescheduled flows it also posts a screen-reader line
     * giving the minutes to completion when known, and otherwise the ETA description.
     */
    private void selectProposal(ProposalContainer selectedProposal, int position, boolean activateSilently) {
        logger.debug("VIA_EXPRESS_DEBUG, Select proposal: " + position);
        selectedSupplier = selectedProposal.getRideSupplier();
        this.selectedProposal = selectedProposal;
        proposalCancelled = false;
        showProposalInfo(selectedProposal);
        RideInfo rideInfo = selectedProposal.getProposal().getRideInfo();
        final String proposalTypeName = ObjectUtils.resolveOrNull(() -> selectedProposal.getProposal().getProposalType());
        // A call-to-action text is passed on only for multi_leg_public_transportation and
        // multi_providers proposals; every other type gets null.
        final String callToActionButtonText =
                "multi_leg_public_transportation".equals(proposalTypeName) || "multi_providers".equals(proposalTypeName) ?
                        selectedProposal.getCallToActionButtonText() : null;
        postSetProposalEvent(selectedProposal.getProposal().getProposalId(), selectedProposal.getRideSupplier(),
                selectedProposal.getProposalType(), rideInfo.getRideCostAsString(),
                rideInfo.getPickup().getEtaDescription(),
                rideInfo.getPickup().getLocation().getCornerShortDescription(),
                rideInfo.getShouldShowBookingConfirmation(),
                rideInfo.getBookingPickupHeader(),
                rideInfo.getBookingEtaHeader(),
                rideInfo.getBookingCostHeader(),
                activateSilently,
                callToActionButtonText,
                proposalTypeName);

        final String rideSupplierText = getResources().getString(selectedProposal.getRideSupplier().getTextId());
        final Integer timeToCompletion = selectedProposal.getProposal().getRideInfo().getPickup().getTimeToCompletion();
        final String etaDescription = selectedProposal.getProposal().getRideInfo().getPickup().getEtaDescription();

        if (!prescheduled) {
            if (timeToCompletion != null) {
                postEvent(new AccessibilityAnnouncementEvent(getResources().getString(R.string.talkback_proposal_book_ride,
                        rideSupplierText,
                        String.valueOf(CalculationUtils.secondsToMinutes(timeToCompletion)))));
            } else {
                postEvent(new AccessibilityAnnouncementEvent(getResources().getString(R.string.talkback_proposal_book_ride_min,
                        rideSupplierText,
                        etaDescription)));
            }
        }

        // Do not set this if selected item is the first (as this was already set).
        if (position != 0) {
            getView().setViewContentDescription("");
        }
    }

    /**
     * Both handlers are SingleClickListener instances. The confirm handler does nothing unless the
     * panel is visible and the view reports scheduling as available.
     */
    private void setupClickListeners() {
        setOpenSchedulerListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // delegate open scheduler event to any listener
                postEvent(new OpenSchedulerEvent());
            }
        });

        setConfirmScheduleListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (!isScheduleSelectionAllowed()) {
                    return;
                }

                // The timeslot picker takes priority over the scheduler. When the picker is
                // visible, confirmation is left to ConfirmTimeslotEvent listeners; otherwise the
                // scheduler's method and schedule are stored here, broadcast, and the scheduler is
                // closed.
                if(getView().isTimeslotPickerVisible()) {
                    postEvent(new ConfirmTimeslotEvent());
                } else if(getView().isSchedulerVisible()) {
                    String timeslotMethod = getView().getProposalPreschedulingView().getSelectedTimeslotMethod();
                    rideSchedule = getView().getRideSchedule();
                    postScheduleChanged(timeslotMethod, rideSchedule);
                    getView().closeScheduler(getView().getSchedulerFlipperDisplayedChild());
                }

            }
        });
    }

    private void setConfirmScheduleListener(@Nullable View.OnClickListener listener) {
        getView().setConfirmScheduleClickListener(listener);
    }

    /**
     * Will display proposals
     *
     * @param proposalsList              - List of proposals to display
     * @param areAllProposalsOutOfArea
     * @param isScheduleAllowedByDefault
     * @return - The top ScheduledRideState
     */
    private ScheduledRideState displayProposals(List<ScheduledRideState> proposalsList, boolean areAllProposalsOutOfArea,
                                                boolean isScheduleAllowedByDefault) {
        // When scheduling is allowed by default, an empty ScheduledRideState is appended after all
        // other items.
        if (isScheduleAllowedByDefault) {
            proposalsList.add(new ScheduledRideState());
        }

        ScheduledRideState firstProposal = null;

        // The top regular item is marked scheduled. When index 0 holds the frequency header that
        // processProposalResponse inserted, the item at index 1 is used instead. An empty list
        // leaves the result null.
        if (proposalsList.size() > 0) {
            firstProposal = proposalsList.get(0);
            if (firstProposal.hasRecurringSchedule() && proposalsList.size() >= 1) {
                // If the first item is the recurring section - the first regular proposal is the second on the list
                firstProposal = proposalsList.get(1);
            }
            firstProposal.setScheduled(true);
        }

        // The adapter receives the full list: header, proposals, unavailable providers, disclaimer
        // and the default item.
        getView().initProposalsView(createProposalAdapter(baseActivity, proposalsList, proposalListener, areAllProposalsOutOfArea));
        return firstProposal;
    }

    /**
     * Sets the open scheduler listener.
     *
     * @param listener - Listener
     */
    private void setOpenSchedulerListener(@Nullable View.OnClickListener listener) {
        getView().setOpenSchedulerClickListener(listener);
    }

    /**
     * Returns whether every proposal is out of zone.
     *
     * @param proposals
     * @return boolean
     */
    private boolean areAllProposalsOutOfZone(List<ProposalContainer> proposals) {
        // Returns true for an empty list, since no proposal contradicts it.
        for (ProposalContainer proposal : proposals) {
            if(!isProposalOutOfZone(proposal)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A proposal counts as out of zone when its origin or its destination lies in a SHARED_TAXI
     * area without also lying in any FLEX, VIA, VIA_EXPRESS, VIA_PRIVATE or AUTONOMOUS_VEHICLE
     * area. With no polygons set, or with a missing ride, origin or destination, the result is
     * false. Example: an origin only in a taxi polygon gives true even if the destination is in a
     * VIA area.
     */
    private boolean isProposalOutOfZone(ProposalContainer proposal) {
        if (ListUtils.isEmpty(locations)) {
            return false;
        }

        if (proposal != null && proposal.getProposal() != null
                && proposal.getProposal().getRideInfo() != null && proposal.getProposal().getRideInfo().getOrigin() != null
                && proposal.getProposal().getRideInfo().getDestination() != null) {

            RideInfo proposalRide = proposal.getProposal().getRideInfo();
            boolean isOriginInSharedTaxiZone = LocationUtils2.isLocationInSupplierArea(proposalRide.
                            getOrigin().getLatlng(),
                    locations,
                    RideSupplier.SHARED_TAXI);

            boolean isOriginInPrivateZone = LocationUtils2.isLocationInSupplierArea(proposalRide.
                            getOrigin().getLatlng(),
                    locations,
                    RideSupplier.FLEX, RideSupplier.VIA,
                    RideSupplier.VIA_EXPRESS, RideSupplier.VIA_PRIVATE,
                    RideSupplier.AUTONOMOUS_VEHICLE);

            boolean isDestinationInSharedTaxiZone = LocationUtils2.isLocationInSupplierArea(proposalRide.
                            getDestination().getLatlng(),
                    locations,
                    RideSupplier.SHARED_TAXI);

            boolean isDestinationInPrivateZone = LocationUtils2.isLocationInSupplierArea(proposalRide.
                            getDestination().getLatlng(),
                    locations,
                    RideSupplier.FLEX, RideSupplier.VIA,
                    RideSupplier.VIA_EXPRESS, RideSupplier.VIA_PRIVATE,
                    RideSupplier.AUTONOMOUS_VEHICLE);

            if ((isOriginInSharedTaxiZone && !isOriginInPrivateZone) ||
                    (isDestinationInSharedTaxiZone && !isDestinationInPrivateZone)) {
                return true;
            }
        }

        return false;
    }

    private void refreshProposalsView() {
        getView().showProposals();
    }

    /**
     * Sets the header text, then asks the view to show the proposals.
     */
    private void setProposalsHeader(@Nullable String header) {
        getView().setProposalsHeaderText(header);
        refreshProposalsView();
    }

    /**
     * Posts an event for the proposal information to be displayed into the main panel of the application.
     *
     * @param proposalId - Proposal identifier
     */
    private void postSetProposalEvent(Long proposalId,
                                      RideSupplier rideSupplier,
                                      ProposalType proposalType,
                                      String cost,
                                      String timeLabel,
                                      String label,
                                      boolean shouldShowWaitForResponseMessage,
                                      String bookingPickupHeader,
                                      String bookingEtaHeader,
                                      String bookingCostHeader,
                                      boolean isInformed,
                                      String callToActionButtonText,
                                      String proposalTypeName) {
        // proposalId and proposalType are updated even when the event is held back, so breakdown
        // requests and getProposalType follow the latest selection.
        this.proposalId = proposalId;
        this.proposalType = proposalType;
        // The event's activation flag is true for every type except PENDING. The field keeps the
        // event whether or not it is posted now, so the next SpinnerAnimationEndEvent posts it and
        // clears it.
        pendingSetProposalEvent = new SetProposalEvent(proposalId, rideSupplier, proposalType, cost, timeLabel, label,
                shouldShowWaitForResponseMessage,
                bookingPickupHeader,
                bookingEtaHeader,
                bookingCostHeader,
                !proposalType.equals(ProposalType.PENDING), callToActionButtonText, proposalTypeName);
        if (!isInformed) {
            logger.debug("Send SetProposalEvent");
            ViaRiderApplication.getInstance().getEventBus().post(pendingSetProposalEvent);
        }
    }

    /**
     * Shows a dialog telling that the pricing breakdown is unavailable
     */
    private void showPricingUnavailableDialog() {
        // The dialog is shown only while the activity is alive, and its dismissal restores
        // progress and clickability through onPricingDismissed.
        if (baseActivity != null && !baseActivity.isFinishing()) {
            DialogUtils.showMessageDialog(baseActivity, baseActivity.getString(R.string.pricing_breakdown_unavailable),
                    (dialogInterface, i) -> onPricingDismissed(dialogInterface, i));
        }
    }

    private String currentTimeslotMethod() {
        return getView().getSelectedTimeslotMethod();
    }

    private void showPricingBreakdown(PricingBreakdown pricingBreakdown,
                                      RouteViewModel target,
                                      boolean shouldShowBookingConfirmation) {
        // Progress is hidden before the null check, so a null breakdown still clears the progress
        // layout but shows nothing.
        if (baseActivity != null && !baseActivity.isFinishing()){
            getView().hideProgressLayout();
            if (pricingBreakdown == null) {
                return;
            }

            // The view receives the currently selected proposal together with the target passed in
            // from the click.
            getView().showPricingBreakdown(pricingBreakdown, getSelectedProposal(), target, shouldShowBookingConfirmation);
            logger.debug("CHECK_PRICING_BREAKDOWN, openPriceBreakDownDialog");
            Map<String, String> properties = new HashMap<>();
            if (proposalId != null) {
                properties.put("proposal_id", String.valueOf(proposalId));
            }
            if (selectedSupplier != null) {
                switch (selectedSupplier) {
                    case VIA:
                        properties.put("ride_supplier", "via");
                        break;
                    case SHARED_TAXI:
                        properties.put("ride_supplier", "taxi");
                        break;
                    case FLEX:
                        properties.put("ride_supplier", "flex");
                        break;
                    case VIA_EXPRESS:
                        properties.put("ride_supplier", "via_express");
                        break;
                    default:
                        properties.put("ride_supplier", "via");
                        break;
                }
            }
        }
    }

    /**
     * Sets the accessibility announcement of the first presented proposal.
     *
     * @param cost
     */
    private void announceFirstProposal(String cost) {
        // Setting the view's content description is how the first proposal gets announced;
        // selectProposal clears it again when a row other than the first is selected.
        logger.debug("CHECK_ACCESSIBILITY, Announce first proposal");
        getView().setViewContentDescription(cost);
    }

    /**
     * Fetch Pricing Breakdown using Proposal Id.
     *
     * @param target        - Route view model pricing target
     * @param shouldShowBookingConfirmation - Whether to show Booking Confirmation header or not
     */
    private void fetchPricingBreakdown(final RouteViewModel target, final boolean shouldShowBookingConfirmation) {
        // There are three outcomes. With the activity alive but offline, the list is disabled and
        // the no-connection dialog is shown. In a prescheduled flow nothing happens. Otherwise a
        // breakdown request for proposalId is sent with the stored credentials, city id and client
        // info. With a null or finishing activity the connectivity check is skipped.
        if (baseActivity != null && !baseActivity.isFinishing() && !ConnectivityUtils.isConnected(baseActivity)) {
            getView().setRecyclerViewClickable(false);
            DialogUtils.showNoConnectionDialog(baseActivity,
                    (dialogInterface, i) -> onConnectivityDismissed(dialogInterface, i));
        } else if (!prescheduled) {
            getView().showProgressLayout();
            logger.debug("CHECK_PRICING_BREAKDOWN, showPricingBreakdown");

            // Credentials come from the inherited repository, and an absent value is sent as null.
            // The response and error are routed back to this presenter with the target and
            // confirmation flag captured.
            final GetPriceBreakdownRequest request = new GetPriceBreakdownRequest((AuthCredentials) credentialsRepository.getCredentials().orElse(null),
                    getCityId(),
                    new ContextHelper(baseActivity).getClientInfo(),
                    proposalId,
                    priceBreakdownResponse -> onPricingBreakdownResponse(target, shouldShowBookingConfirmation, priceBreakdownResponse),
                    error -> onPricingBreakdownError(error));
            request.send();
        }
    }

    private Long getCityId() {
        return getCityRepository().getCity().getCityId();
    }

    /**
     * Creates the inherited city repository on first use and reuses it afterwards.
     */
    private CityRepository getCityRepository() {
        if (cityRepository == null) {
            cityRepository = new CityRepository(baseActivity);
        }
        return cityRepository;
    }

    /**
     * Builds the accessibility text describing a proposal.
     */
    public static String buildProposalAnnouncement(ProposalContainer proposal, boolean isFirstAnnouncement) {
        // Picks one of eight string resources: first or later announcement, crossed with whether a
        // numeric ride cost exists and whether the time to completion is known. With a numeric
        // cost, the integer value is divided by 100 (1250 becomes 12.5), formatted with
        // proposal_cost_formatter and followed by the currency. Without one, the ride's own cost
        // text is used with no currency. A known time to completion is given in minutes; otherwise
        // the ETA description is used.
        final String rideSupplierText = ViaRiderApplication.getInstance().getLocalizedResources().getString(proposal.getRideSupplier().getTextId());
        final Integer timeToCompletion = proposal.getProposal().getRideInfo().getPickup().getTimeToCompletion();
        final String shortDescription = proposal.getProposal().getRideInfo().getPickup().getLocation().getShortDescription();
        final String etaDescription = proposal.getProposal().getRideInfo().getPickup().getEtaDescription();
        if (proposal.getProposal().getRideInfo().getRideCost() != null) {
            final double cost = BigDecimal.valueOf(proposal.getProposal().getRideInfo().getRideCost().intValue() / 100.0)
                    .doubleValue();
            final String currency = proposal.getCurrency();
            if (timeToCompletion != null) {
                return ViaRiderApplication.getInstance().getLocalizedResources()
                        .getString(isFirstAnnouncement ? R.string.talkback_proposal_selected_first_announcement
                                        : R.string.talkback_proposal_selected,
                                rideSupplierText,
                                String.valueOf(CalculationUtils.secondsToMinutes(timeToCompletion)),
                                ViaRiderApplication.getInstance().getLocalizedResources()
                                        .getString(R.string.proposal_cost_formatter, cost),
                                currency,
                                shortDescription);
            }
            return ViaRiderApplication.getInstance().getLocalizedResources()
                    .getString(isFirstAnnouncement ? R.string.talkback_proposal_selected_first_announcement_min
                                    : R.string.talkback_proposal_selected_min,
                            rideSupplierText,
                            etaDescription,
                            String.format(ViaRiderApplication.getInstance().getLocalizedResources().getString(R.string.proposal_cost_formatter), cost),
                            currency,
                            shortDescription);
        }
        final String rideCostAsString = proposal.getProposal().getRideInfo().getRideCostAsString();
        if (timeToCompletion != null) {
            return ViaRiderApplication.getInstance().getLocalizedResources()
                    .getString(isFirstAnnouncement ? R.string.talkback_proposal_selected_first_announcement_st
                                    : R.string.talkback_proposal_selected_st,
                            rideSupplierText,
                            String.valueOf(CalculationUtils.secondsToMinutes(timeToCompletion)),
                            rideCostAsString,
                            shortDescription);
        }
        return ViaRiderApplication.getInstance().getLocalizedResources()
                .getString(isFirstAnnouncement ? R.string.talkback_proposal_selected_first_announcement_st_min
                                : R.string.talkback_proposal_selected_st_min,
                        rideSupplierText,
                        etaDescription,
                        rideCostAsString,
                        shortDescription);
    }

    /**
     * Copies details of the selected proposal into presenter fields. It needs a ride with a pickup
     * and a dropoff; when either is missing, only proposalType is updated and the other fields
     * keep their earlier values.
     */
    private void showProposalInfo(ProposalContainer proposalContainer) {
        final RideProposal proposal = proposalContainer.getProposal();
        proposalType = proposalContainer.getProposalType();
        if (proposal != null && proposal.getRideInfo() != null && proposal.getRideInfo().getPickup() != null
                && proposal.getRideInfo().getDropoff() != null) {
            // timeToExpiry may become null here when the proposal has none; the fallback loop in
            // processProposalResponse covers that case.
            timeToExpiry = extractTimeToExpiry(proposal);
            RideInfo rideInfo = proposal.getRideInfo();
            pricingRepository.savePassengersCount(rideInfo.getPassengers());
            pickupLatLng = rideInfo.getPickup().getLocation().getLatlng().getGoogleStyleLatLng();
            rideInfo.getDropoff().getLocation().getLatlng().getGoogleStyleLatLng();
            updateLocationsFromRide(rideInfo);
            walkingDistanceMeters = rideInfo.getPickup().getWalkingDistanceInMeters();

            String pickupDescription;
            // With manual pickup selection and a known origin polygon, the polygon label becomes
            // the pickup description and also overwrites originLabel.
            if (manualSelectionType != null && manualSelectionType.equals(ManualSelectionWhitelistType.PICKUP)
                    && originLocation != null) {
                pickupDescription = originLocation.getLabel();
                originLabel = pickupDescription;
            } else {
                pickupDescription = rideInfo.getPickup().getLocation().getDescription();
            }

            // With manual dropoff selection and a known destination polygon, the polygon label
            // replaces destinationLabel.
            if (manualSelectionType != null && manualSelectionType.equals(ManualSelectionWhitelistType.DROPOFF)
                    && destinationLocation != null) {
                destinationLabel = destinationLocation.getLabel();
            } else {
                rideInfo.getDropoff().getLocation().getDescription();
            }

            nearStartPointText = rideInfo.getNearStartPointText();
            nearEndPointText = rideInfo.getNearEndPointText();
            // An empty pickup description falls back to originLabel.
            pickupLabel = TextUtils.isEmpty(pickupDescription) ? originLabel : pickupDescription;
            logger.debug("CHECK_CIRCLES, showProposalInfo");
            return;
        }
        logger.debug("2nd_PROPOSAL, fail 2nd conditions");
    }

    public String getTimeslotMethod () {
        final String timeslotMethod = ObjectUtils.resolveOrNull(() ->
                PreschedulingTimeslotsRepository.getInstance().getPredeterminedTimeSlotResponse().getTimeSlotMethod());
        // The predetermined timeslot method wins. An empty or unresolvable one falls back to the
        // view's current selection, and the result is null if that also fails.
        return TextUtils.isEmpty(timeslotMethod) ? ObjectUtils.resolveOrNull(() -> currentTimeslotMethod()) : timeslotMethod;
    }

    public int getTotalProposalCount() {
        return primaryProposalCount + secondaryProposalCount;
    }

    public String getRequestId() {
        return requestId;
    }

    @Nullable
    public RideSchedule getRideSchedule() {
        return rideSchedule;
    }

    public LatLng getDestinationLatLng() {
        return destinationLatLng;
    }

    @Override
    public void hideView() {
        super.hideView();
        // Hiding discards the chosen schedule and resets the view state, then tells listeners
        // through ProposalsHiddenEvent.
        rideSchedule = null;
        getView().resetInitialState();
        postEvent(new ProposalsHiddenEvent());
    }

    public LatLng getOriginLatLng() {
        return originLatLng;
    }

    public Double getTimeToExpiry() {
        return timeToExpiry;
    }

    /**
     * Replaces a stored endpoint only when none is stored or the ride's endpoint is more than 700
     * metres away, so shifts of 700 m or less leave the stored points unchanged. Example: a new
     * origin 500 m from the stored one is ignored, one 800 m away replaces it. A missing new
     * endpoint never clears a stored one, while the walking distance is updated on every call.
     */
    public void updateLocationsFromRide(@NonNull RideInfo rideInfo) {
        final LatLng currentOriginLatLng = originLatLng;
        final LatLng currentDestinationLatLng = destinationLatLng;

        Optional<LatLng> newOriginLatLng = ObjectUtils.resolve(() -> rideInfo.getOrigin().getLatlng().getGoogleStyleLatLng());
        Optional<LatLng> newDestinationLatLng = ObjectUtils.resolve(() -> rideInfo.getDestination().getLatlng().getGoogleStyleLatLng());

        final boolean updateOriginLatLng = currentOriginLatLng == null ||
                (newOriginLatLng.isPresent() &&
                        SphericalUtil.computeDistanceBetween(currentOriginLatLng, newOriginLatLng.get()) > 700.0);

        final boolean updateDestinationLatLng = currentDestinationLatLng == null ||
                (newDestinationLatLng.isPresent() &&
                        SphericalUtil.computeDistanceBetween(currentDestinationLatLng, newDestinationLatLng.get()) > 700.0);

        if (updateOriginLatLng && newOriginLatLng.isPresent()) {
            originLatLng = newOriginLatLng.get();
        }

        if (updateDestinationLatLng && newDestinationLatLng.isPresent()) {
            destinationLatLng = newDestinationLatLng.get();
        }

        walkingDistanceMeters = rideInfo.getPickup().getWalkingDistanceInMeters();
    }

    public int getWalkingDistanceMeters() {
        return walkingDistanceMeters;
    }

    public void hideBookingDetails()
    {
        getView().hideBookingDetails();
    }

    public boolean isPricingDisplayed() {
        return getView().isPricingDisplayed();
    }

    public void setScheduleTime(long timestamp) {
        getView().onPreschedulingTimeChanged(timestamp);
    }

    public LatLng getPickupLatLng() {
        return pickupLatLng;
    }

    public void openScheduler() {
        // Records the SCHEDULE step in booking flow tracking by removing it and adding it again.
        // When exactly one step remains after that removal, PROPOSALS is removed and added back
        // first. It then broadcasts a one-time schedule with no time and no timeslot method.
        final TrackingFlowState trackingFlowState = BookingFlowTracker.getOrCreate();
        trackingFlowState.removeStep(BookingFlowTrackingStep.SCHEDULE.name());

        if (trackingFlowState.getStepCount() == 1) {
            trackingFlowState.removeStep(BookingFlowTrackingStep.PROPOSALS.name());
            trackingFlowState.addStep(BookingFlowTrackingStep.PROPOSALS.name());
        }

        trackingFlowState.addStep(BookingFlowTrackingStep.SCHEDULE.name());

        // OT is the default series type here and in the other schedule entry points.
        rideSchedule = new RideSchedule();
        rideSchedule.setRecurringSeriesType(RecurringType.OT);

        postScheduleChanged(null, rideSchedule);
    }

    public void selectArrivalTimeslot(long timestamp) {
        List<String> supportedTimeslotMethods =
                PreschedulingTimeslotsRepository.getInstance().getSupportedTimeslotMethods();
        // The view switches to the arrival method only when the repository supports it and the
        // view has an arrival tab; the time is set in either case.
        if (!ListUtils.isEmpty(supportedTimeslotMethods) &&
                supportedTimeslotMethods.contains("arrival") &&
                getView().hasPreschedulingTab("arrival")) {
            getView().setSelectedTimeslotMethod("arrival");
        }
        setScheduleTime(timestamp);
    }

    /**
     * Makes the same tracking update as openScheduler, but the schedule takes the deeplink's time
     * and timeslot method, and the view's method is set before the broadcast.
     */
    public void openScheduleFromDeeplink(@NonNull ProposalDeeplink proposalDeeplink) {
        final TrackingFlowState trackingFlowState = BookingFlowTracker.getOrCreate();
        trackingFlowState.removeStep(BookingFlowTrackingStep.SCHEDULE.name());

        if (trackingFlowState.getStepCount() == 1) {
            trackingFlowState.removeStep(BookingFlowTrackingStep.PROPOSALS.name());
            trackingFlowState.addStep(BookingFlowTrackingStep.PROPOSALS.name());
        }

        trackingFlowState.addStep(BookingFlowTrackingStep.SCHEDULE.name());

        rideSchedule = new RideSchedule();
        rideSchedule.setRecurringSeriesType(RecurringType.OT);
        final long departureTimeSeconds = proposalDeeplink.getScheduledTime();
        // The deeplink time is in seconds, and zero or a negative value leaves start and end
        // unset. Example: 3600 becomes a Date at 3,600,000 ms, used for both start and end.
        if (departureTimeSeconds > 0) {
            final Date departureDate = new Date(TimeUnit.SECONDS.toMillis(departureTimeSeconds));
            rideSchedule.setStartTime(departureDate);
            rideSchedule.setEndTime(departureDate);
        }
 
        String timeslotMethod = proposalDeeplink.getTimeslotMethod();
        getView().setSelectedTimeslotMethod(timeslotMethod);
        postScheduleChanged(timeslotMethod, rideSchedule);
    }

    public void onPredeterminedTimeslotLoaded(@NonNull PrescheduledTimeslotsResponse timeslotsResponse) {
        // Only a single predetermined timeslot builds a schedule here; any other response leaves
        // rideSchedule unchanged and broadcasts nothing.
        if (!timeslotsResponse.isPredeterminedSingleTimeslot()) {
            return;
        }

        rideSchedule = new RideSchedule();
        // Uses the first opening timestamp, in seconds, or the current time in seconds when that
        // list is missing or empty.
        Long openingTimeslot = ObjectUtils.resolveOrElse(() -> (Long) timeslotsResponse.getTimeslotOpeningTs().get(0),
                TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));

        // Start, end and recurring end date all get the same moment, so the schedule covers one
        // instant.
        if (openingTimeslot != null) {
            final Date departureDate = new Date(TimeUnit.SECONDS.toMillis(openingTimeslot));
            rideSchedule.setStartTime(departureDate);
            rideSchedule.setEndTime(departureDate);
            rideSchedule.setRecurringEndDate(departureDate);
        }

        RecurringType recurringType = RecurringType.OT;
        // use the first recurring type of this timeslot,
        // if no type is found, fallback to use "OT"
        List<RecurringOption> seriesTypes = timeslotsResponse.getSeriesTypes();
        if (!ListUtils.isEmpty(seriesTypes)) {
            recurringType = ObjectUtils.resolveOrElse(() -> seriesTypes.get(0).getType(), recurringType);
        }
        rideSchedule.setRecurringSeriesType(recurringType);
        postScheduleChanged(timeslotsResponse.getTimeSlotMethod(), rideSchedule);
    }

    /**
     * Every schedule change goes out as ScheduleChangedEvent; a null method is passed through as
     * it is.
     */
    public void postScheduleChanged(String timeslotMethod, @NonNull RideSchedule schedule) {
        postEvent(new ScheduleChangedEvent(schedule, timeslotMethod));
    }

    public boolean isProposalsPanelVisible() {
        return getView().isProposalsVisible();
    }

    /**
     * Turns the zoom type off on the view and, unless this is the initial view, also hides the
     * panel, which clears the schedule as well.
     */
    public void switchZoomMode(boolean isInitialView) {
        getView().toggleZoomType(false);
        if (!isInitialView) {
            hideView();
        }
    }

    public void hideZoomButton() {
        getView().setZoomButtonVisibility(View.GONE);
    }

    public void setDestinationLabel(String destinationLabel) {
        this.destinationLabel = destinationLabel;
    }

    public void setFirstProposalFlag(boolean firstProposalFlag) {
        this.firstProposalFlag = firstProposalFlag;
    }

    public boolean isTimeslotPickerVisible() {
        return getView().isTimeslotPickerVisible();
    }

    public boolean isPanelExpanded() {
        return getView().isPanelExpanded();
    }

    public void setOriginLabel(String originLabel) {
        this.originLabel = originLabel;
    }

    public boolean isSharedTaxiSelected() {
        return selectedSupplier == RideSupplier.SHARED_TAXI;
    }

    public void setProposalsClickable(boolean clickable) {
        getView().setProposalsClickable(clickable);
    }

    public void setRideSchedule(RideSchedule rideSchedule) {
        this.rideSchedule = rideSchedule;
    }

    public boolean isPrescheduled() {
        logger.debug("isPrescheduled() = " + prescheduled);
        return prescheduled;
    }

    public void setSelectedSupplier(RideSupplier selectedSupplier) {
        this.selectedSupplier = selectedSupplier;
    }

    public boolean isSpinnerTimerFinished() {
        return spinnerTimerFinished;
    }

    /**
     * Rebuilds the per-response state. It resets the view, clears the id map, flags and
     * timeToExpiry, then indexes and classifies each proposal. processProposalResponse runs during
     * subscribe on this thread, because the Observable has no scheduler, so timeToExpiry is
     * already set when the timer logic at the end reads it.
     */
    @Override
    @SuppressLint("CheckResult")
    public void onSuccess(ProposalResponse proposalResponse) {
        logger.debug("onProposalResponse");

        getView().resetInitialState();
        getView().updateView(SuggestedProposalView.ViewType.PROPOSALS, prescheduled && firstProposalFlag, false, false);

        proposalsById = new HashMap<>();
        ArrayList<ProposalContainer> allProposals = new ArrayList<>();
        ArrayList<ProposalContainer> privateProposals = new ArrayList<>();
        hasNonTaxiProposals = false;
        hasPublicTransportProposals = false;
        timeToExpiry = null;
        requestId = proposalResponse.getRequestId();

        List<ProposalContainer> proposalContainers = proposalResponse.getProposals();
        // A response with no list but a single proposal is wrapped as one IMMEDIATE VIA container
        // using the response currency, so the rest of the flow handles one shape.
        if (ListUtils.isEmpty(proposalContainers) && proposalResponse.getProposal() != null) {
            proposalContainers = new ArrayList<>();
            final RideProposal proposal = proposalResponse.getProposal();
            proposalContainers.add(new ProposalContainer(ProposalType.IMMEDIATE,
                    proposal,
                    RideSupplier.VIA,
                    null,
                    false,
                    proposalResponse.getCurrencyCode(),
                    null,
                    false,
                    proposal.getRideCategoryLabel(),
                    null,
                    null, false, false, null));
        }

        // The list is built when there are proposals or unavailable providers. With neither, the
        // counts keep their previous values, and only the header is set and the timer logic runs.
        if(!ListUtils.isEmpty(proposalContainers) || !ListUtils.isEmpty(proposalResponse.getUnavailableProviders())) {
            hasNonTaxiProposals = false;
            if (!ListUtils.isEmpty(proposalContainers)) {
                // keep all proposals in a map
                for (int i = 0; i < proposalContainers.size(); i++) {
                    ProposalContainer proposalContainer = proposalContainers.get(i);
                    proposalsById.put(proposalContainer.getProposal().getProposalId(), proposalContainer);
                    RideSupplier rideSupplier = proposalContainers.get(i).getRideSupplier();
                    final String proposalTypeName = ObjectUtils.resolveOrNull(() -> proposalContainer.getProposal().getProposalType());

                    // Any VIA-family or autonomous supplier marks the response as having non-taxi
                    // proposals.
                    if (Arrays.asList(RideSupplier.VIA, RideSupplier.FLEX, RideSupplier.VIA_EXPRESS,
                            RideSupplier.VIA_PRIVATE, RideSupplier.AUTONOMOUS_VEHICLE).contains(rideSupplier)) {
                        hasNonTaxiProposals = true;
                    }

                    // VIA_PRIVATE proposals are counted apart and left out of the zone check;
                    // every other supplier goes into allProposals.
                    if (rideSupplier == RideSupplier.VIA_PRIVATE) {
                        privateProposals.add(proposalContainers.get(i));
                    } else {
                        allProposals.add(proposalContainers.get(i));
                    }

                    // A PUBLIC_TRANSPORT supplier or a multi_providers type turns off the default
                    // scheduling item.
                    if (RideSupplier.PUBLIC_TRANSPORT.equals(rideSupplier) || "multi_providers".equals(proposalTypeName)) {
                        hasPublicTransportProposals = true;
                    }
                }
            }

            primaryProposalCount = allProposals.size();
            secondaryProposalCount = privateProposals.size();

            // reset this because new proposals just arrived
            newProposalSelected = false;

            // Wraps every container, VIA_PRIVATE ones included, in a ScheduledRideState in
            // response order; a null list yields an empty one.
            Observable.fromIterable(proposalContainers != null ? proposalContainers : new ArrayList<ProposalContainer>())
                    .map(proposal -> new ScheduledRideState(proposal, false))
                    .toList()
                    .subscribe(proposals -> {
                        processProposalResponse(proposalResponse, allProposals, proposals);
                    });
        }

        setProposalsHeader(proposalResponse.getHeaderText());

        logger.debug("BOOK_FLOW, countdown timer Start");
        // In immediate flows (not prescheduled, or prescheduling that also offers immediate
        // booking), the countdown starts when no timer exists yet, and a stopped timer restarts
        // when a positive expiry is known. Otherwise a running timer is cancelled and restarted,
        // which clears remainingSeconds, so the new countdown runs the full new expiry.
        // startProposalExpiryTimer does nothing while timeToExpiry is null.
        if (!isPrescheduled()
                || PreschedulingTimeslotsRepository.getInstance().containsImmediateBookingType()) {
            if (proposalExpiryTimer == null) {
                startProposalExpiryTimer();
                return;
            }
            if (!timerRunning
                    && timeToExpiry != null
                    && timeToExpiry > 0) {
                startProposalExpiryTimer();
                return;
            }
        }
        logger.debug("BOOK_FLOW, mIsTimerRunning = "
                + timerRunning + "; proposalExpiryTimer = " + proposalExpiryTimer);
        if (proposalExpiryTimer != null && timerRunning) {
            cancelProposalTimer();
            startProposalExpiryTimer();
        }
    }

    /**
     * Builds the proposal list items, displays them and selects the top proposal.
     *
     * @param response - The response
     * @param allProposals
     * @param scheduledRideStates
     * @throws Exception
     */
    private void processProposalResponse(ProposalResponse response, ArrayList<ProposalContainer> allProposals, List<ScheduledRideState> scheduledRideStates) throws Exception {
        // Computed over non-private proposals only; an empty list gives true.
        boolean areAllProposalsOutsideSharedTaxiZone = areAllProposalsOutOfZone(allProposals);

        boolean shouldDisplayAddScheduledRide = false;
        List<RideScheduleInfo> unavailableProviders = response.getUnavailableProviders();
        // Each unavailable provider becomes an extra item after the proposals, and any such item
        // turns off the default scheduling item.
        if (unavailableProviders != null && !unavailableProviders.isEmpty()) {
            for (RideScheduleInfo unavailableProvider: unavailableProviders) {
                ScheduledRideState unavailableProviderItem = new ScheduledRideState();
                unavailableProviderItem.setScheduleInfo(unavailableProvider);
                scheduledRideStates.add(unavailableProviderItem);
                shouldDisplayAddScheduledRide = true;
            }
        }

        final FrequencyHeader frequencyHeader = response.getFrequencyHeader();
        // The frequency header goes first, which is why displayProposals looks at index 1 for the
        // top proposal.
        if (frequencyHeader != null) {
            final ScheduledRideState frequencyHeaderItem = new ScheduledRideState();
            frequencyHeaderItem.setRecurringSchedule(frequencyHeader);
            scheduledRideStates.add(0, frequencyHeaderItem);
        }

        final String costDisclaimer = response.getCostDisclaimer();
        // A non-empty cost disclaimer is appended as a note item after the unavailable providers.
        if (!TextUtils.isEmpty(costDisclaimer)) {
            final ScheduledRideState costDisclaimerItem = new ScheduledRideState();
            costDisclaimerItem.setNote(costDisclaimer);
            scheduledRideStates.add(costDisclaimerItem);
        }

        // Default scheduling is offered only when there are no non-taxi proposals, no public
        // transport proposals and no unavailable provider items.
        final ScheduledRideState topItem = displayProposals(scheduledRideStates, areAllProposalsOutsideSharedTaxiZone,
                !hasNonTaxiProposals && !hasPublicTransportProposals && !shouldDisplayAddScheduledRide);

        // Only an unavailable provider is listed
        if(shouldDisplayAddScheduledRide && scheduledRideStates.size() == 1){
            // A size of 1 means the provider item has nothing beside it: no proposals, header or
            // disclaimer, and no default item, since that is skipped whenever a provider is
            // unavailable.
            getView().setBookPanelVisible(false);
        }

        // The top item is null for an empty list or may lack ride details; in either case nothing
        // is selected and no zoom timer or announcement is scheduled.
        final ProposalContainer rideDetails = ObjectUtils.resolveOrNull(() -> topItem.getRideDetails());
        if (rideDetails != null) {
            // Selected silently at position 0, so its SetProposalEvent waits for the spinner
            // animation to end.
            selectProposal(rideDetails, 0, true);
            // The zoom switch is delayed by the response's time in seconds (3 becomes 3000 ms),
            // and a negative time disables it. The zoom button stays hidden until the switch shows
            // it again.
            if (isZoomAllowed() && response.getZoomTimeInSeconds() >= 0) {
                hideZoomButton();
                ActivityUtil.scheduleOnMainThread(() -> onZoomTimerExpired(), response.getZoomTimeInSeconds() * 1000L);
            }

            if (!prescheduled) {
                // delay to allow for the screen to be stable
                StringBuilder firstAnnouncementBuilder = new StringBuilder(buildProposalAnnouncement(rideDetails, true));
                firstAnnouncementBuilder.append(getResources().getString(R.string.talkback_divider));
                firstAnnouncementBuilder.append(getResources().getString(R.string.talkback_proposal_double_tap_to_book));
                ActivityUtil.scheduleOnMainThread(() -> announceFirstProposal(firstAnnouncementBuilder.toString()), 1000L);
            }
        }

        // When the top proposal gave no expiry, the first item in list order that has one supplies
        // it; items without ride details are skipped.
        if ((timeToExpiry == null) && !ListUtils.isEmpty(scheduledRideStates)) {
            for (ScheduledRideState proposal : scheduledRideStates) {
                Double proposalTimeToExpiry = ObjectUtils.resolveOrNull(() -> proposal.getRideDetails().getProposal().getTimeToExpiry());
                if (proposalTimeToExpiry != null) {
                    timeToExpiry = proposalTimeToExpiry;
                    break;
                }
            }
        }
    }

    private void onZoomTimerExpired() {
        logger.debug("mCancelled: " + proposalCancelled + ", mIsTimerRunning: " + timerRunning + ", mTimeToExpiry: " + timeToExpiry + ", mWasNewProposalSelected: " + newProposalSelected);
        // Runs after the response's zoom delay and acts only if the flow was not cancelled, the
        // user has not picked another proposal since the response, and the countdown is running or
        // there is no expiry at all.
        if (!proposalCancelled && (timerRunning || timeToExpiry == null) && !newProposalSelected) {
            logger.debug("calling switchZoomMode");
            getView().toggleZoomType(false);
            showZoomButton();
        }
    }

    /**
     * Starts a countdown of remainingSeconds, or of the rounded expiry when no progress is stored.
     * Example: timeToExpiry 59.6 rounds to 60 s, so the total is 60000 ms; if 45 seconds were left
     * from an earlier run, the timer runs for 45000 ms and the start event reports 15000 ms as
     * already elapsed. A sticky ProposalExpiredEvent from an earlier run is removed first, so new
     * subscribers do not receive it.
     */
    private void startProposalExpiryTimer() {
        if (timeToExpiry != null) {
            ViaRiderApplication.getInstance().getEventBus().removeStickyEvent(ProposalExpiredEvent.class);
            final long expiryTimeInMillis = Math.round(timeToExpiry) * 1000L;

            if (remainingSeconds == null) {
                remainingSeconds = Math.round(timeToExpiry);
            }
            final long remainingMillis = remainingSeconds * 1000L;

            proposalExpiryTimer = new CountDownTimer(remainingMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Each tick stores the whole seconds left, truncated; for example 44,900 ms
                    // gives 44.
                    ViaRiderApplication.getInstance().getEventBus().post(new ProposalTimerTickEvent(millisUntilFinished));
                    remainingSeconds = millisUntilFinished / 1000;
                }

                private void clearSpinnerTimerFinished() {
                    spinnerTimerFinished = false;
                }

                @Override
                public void onFinish() {
                    logger.debug("BOOK_FLOW, countdown timer finished");
                    timerRunning = false;
                    spinnerTimerFinished = true;
                    remainingSeconds = null;
                    ActivityUtil.scheduleOnMainThread(() -> clearSpinnerTimerFinished(), 2000);
                    ViaRiderApplication.getInstance().getEventBus().postSticky(new ProposalExpiredEvent());
                }
            };
            // timerRunning is set before the start event is posted and before the timer begins
            // ticking.
            timerRunning = true;
            ViaRiderApplication.getInstance().getEventBus().post(new ProposalTimerStartedEvent(expiryTimeInMillis, (expiryTimeInMillis - remainingMillis)));

            proposalExpiryTimer.start();
        }
    }

    public boolean isTimerRunning() {
        return timerRunning;
    }

    public void setSelectedDestinationLocation(LatLng destinationLatLng) {
        // Logs the new destination to the exception handler before storing it, with no distance
        // check.
        ViaRiderApplication.getInstance().getExceptionHandler().logMessage(String.format("setSelectedDestinationLocation: destination = %1$S", destinationLatLng));
        this.destinationLatLng = destinationLatLng;
    }

    /**
     * Sets the flow's inputs before proposals arrive: manual selection, labels, polygons and the
     * prescheduled flag, and clears label. The given pickup point becomes originLatLng directly,
     * without the 700 m rule of updateLocationsFromRide.
     */
    public void configureLocations(final ManualSelectionWhitelistType manualSelectionType,
                                   final String originLabel,
                                   final String destinationLabel,
                                   final LocationPolygon originLocation,
                                   final LocationPolygon destinationLocation,
                                   final boolean isPrescheduled,
                                   final int bottomPadding, final LatLng pickupLatLng, final LatLng destinationLatLng) {

        this.manualSelectionType = manualSelectionType;
        this.originLabel = originLabel;
        this.destinationLabel = destinationLabel;
        this.originLocation = originLocation;
        this.destinationLocation = destinationLocation;
        this.prescheduled = isPrescheduled;
        this.label = null;

        originLatLng = pickupLatLng;
        this.destinationLatLng = destinationLatLng;
        getView().setAdditionalPadding(bottomPadding);
    }

    public boolean isBookingDetailsVisible() {
        return getView().isBookingDetailsVisible();
    }

    public void setSelectedOriginLocation(LatLng originLocation) {
        // Logs the new origin to the exception handler before storing it, with no distance check.
        ViaRiderApplication.getInstance().getExceptionHandler().logMessage(String.format("setSelectedOriginLocation: origin = %1$S", originLocation));
        this.originLatLng = originLocation;
    }

    public void setLocations(List<LocationPolygon> locations) {
        this.locations = locations;
    }

    /**
     * Confirming a schedule needs the panel to be visible and the view to report scheduling as
     * available.
     */
    public boolean isScheduleSelectionAllowed() {
        return isViewVisible() && getView().isSchedulingAvailable();
    }

    public boolean isSchedulerVisible() {
        return getView().isSchedulerVisible();
    }

    public void setTimetableAnalytics(SchedulerOpenAnalyticsLog.TimetableAnalytics tableAnalytics) {
        getView().setTimetableAnalytics(tableAnalytics);
    }

    @Override
    public void onProposalError(APIError error) {
        // A failed proposal request stops the countdown and clears its stored progress; no expiry
        // event is posted.
        cancelProposalTimer();
    }

    public void hideSuggestions() {
        SuggestedProposalView view = getView();
        if (view != null) {
            view.hideSuggestions();
        }
    }

    public boolean isLoadingPanelShown() {
        return getView().isLoadingPanelShown();
    }

    /**
     * An open booking details view, scheduler or timeslot picker each counts as blocking
     * interaction.
     */
    public boolean isInteractionBlocked() {
        return isBookingDetailsVisible() ||
                isSchedulerVisible() ||
                isTimeslotPickerVisible();
    }

    public void markProposalCancelled() {
        proposalCancelled = true;
    }

    public boolean isSpinnerShown() {
        // Compares the view's stable view type, so a spinner still being animated in may not count
        // yet.
        return SuggestedProposalView.ViewType.SPINNER.equals(getView().getStableViewType());
    }

    public boolean shouldShowPublicTransportWfr() {
        // here selected proposal is null when the user has not yet chosen a proposal. In this case, we return true, as we want to show the wfr
        return selectedProposal == null || selectedProposal.isShowPublicTransportWfr();
    }

    /**
     * Zoom is refused only when a shared taxi is selected and the response had no non-taxi
     * proposal.
     */
    public boolean isZoomAllowed() {
        return selectedSupplier != RideSupplier.SHARED_TAXI || hasNonTaxiProposals;
    }

    /**
     * View for booking details
     * @param pickupDescription
     * @param destinationDescription
     * @param activity
     * @param scheduledBookingNeeded if there is a need for booking schedule selection
     * @param animate if the view should appear with animation
     * @param pickupLatLng pickup latlng for the ride
     * @param destinationLatLng destination latlng for the ride
     */
    public void showBookingDetails(final String pickupDescription,
                                   final String destinationDescription,
                                   final BaseMapActivity activity,
                                   final boolean scheduledBookingNeeded,
                                   boolean animate,
                                   final LatLng pickupLatLng,
                                   final LatLng destinationLatLng) {

        // The panel is shown before the details view is filled and switched to DETAILS; the
        // activity is handed over for error dialogs.
        showView();

        final BookingDetailsView content = getView().getBookingDetailsView();
        content.setActivityForErrorDialog(activity);
        content.setAddresses(pickupDescription,
                destinationDescription,
                pickupLatLng,
                destinationLatLng);

        getView().updateView(SuggestedProposalView.ViewType.DETAILS, false,
                scheduledBookingNeeded,
                animate);
    }

    /**
     * Cancelling does not post ProposalExpiredEvent. It only stops the ticks and clears the
     * progress, so the next start runs the full expiry.
     */
    public void cancelProposalTimer() {
        if (proposalExpiryTimer != null) {
            logger.debug("cancel proposal timer");
            timerRunning = false;
            remainingSeconds = null;
            proposalExpiryTimer.cancel();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConfirmProposalClick(ConfirmProposalClickEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpinnerAnimationEnd(SpinnerAnimationEndEvent spinnerEnd) {
        // Posts the held SetProposalEvent once and clears it, so later animation ends post nothing
        // until a new selection builds another event.
        if (pendingSetProposalEvent != null) {
            logger.debug("Send SetProposalEvent after animation");
            ViaRiderApplication.getInstance().getEventBus().post(pendingSetProposalEvent);
            pendingSetProposalEvent = null;
        }
    }

    @Override
    protected boolean shouldRegisterEventBus() {
        return true;
    }

    @Override
    public void onSuccess(GetAccountResponse getAccountResponse) {
        this.setLoading(false);
        ViaRiderApplication.getInstance().getSessionManager().setAccountResponse(getAccountResponse);
        hideBookingProgress();
    }

    @Override
    public void onError(APIError error) {
        // A failed account load only turns the loading indicator off; the payment method progress
        // is left as it is.
        setLoading(false);
    }

    public void clearSchedule() {
        this.rideSchedule = null;
    }

    /**
     * View for passengers details - allows to enter extra passengers
     * @param activity
     * @param animate if the view should appear with animation
     * @param pickupLatLng pickup latlng for the ride
     * @param destinationLatLng destination latlng for the ride
     */
    public void showExtraPassengers(final BaseMapActivity activity,
                                   boolean animate,
                                   final LatLng pickupLatLng,
                                   final LatLng destinationLatLng) {

        // The panel is shown first, then passenger types are loaded for the given points before
        // the view switches to PASSENGERS without a scheduling step.
        showView();

        final ExtraPassengersView extraPassengersView = getView().getExtraPassengersView();
        extraPassengersView.setActivity(activity);
        extraPassengersView.loadPassengerTypes(pickupLatLng, destinationLatLng);
        getView().updateView(SuggestedProposalView.ViewType.PASSENGERS, false,
                false,
                animate);
    }

    public void clearPickupLatLng() {
        this.pickupLatLng = null;
    }

    public void setLoading(boolean loading) {
        getView().showProfileProgress(loading);
    }

    public void disableRecyclerView() {
        getView().setRecyclerViewClickable(false);
    }

    public void hideBookingProgress()
    {
        getView().showPaymentMethodProgress(false);
    }

    public void enableRecyclerView() {
        getView().setRecyclerViewClickable(true);
    }

    public int getProposalListLimit() {
        // The view's list limit depends on whether label is empty, and configureLocations clears
        // label.
        return getView().getProposalListLimit(TextUtils.isEmpty(label));
    }

    public void setTimeslotPickerVisible(boolean isVisible) {
        getView().setTimeslotPickerVisible(isVisible);
    }

    public void showErrorState(APIError errors) {
        // Error details are set on the view before the panel is shown and switched to ERROR.
        getView().showProposalError(errors);
        showView();
        getView().showViewType(SuggestedProposalView.ViewType.ERROR);
    }

    public Long getRemainingSeconds() {
        return remainingSeconds;
    }

    public void showProposalsState(boolean shouldRefreshProposalsList) {
        showView();
        getView().showViewType(SuggestedProposalView.ViewType.PROPOSALS);
        // When a pickup point is known, it is posted on the event bus as a plain LatLng object.
        if(null != pickupLatLng) {
            ViaRiderApplication.getInstance().getEventBus().post(pickupLatLng);
        }
        if(shouldRefreshProposalsList) {
            refreshProposalsView();
        }
    }

    public ProposalContainer getSelectedProposal() {
        return selectedProposal;
    }

    public void hideProgress() {
        // Progress is ended by showing the panel view itself.
        showView();
    }

    public String getDestinationLabel() {
        return destinationLabel;
    }

    public void setZoomEnabled(boolean enabled) {
        getView().setZoomEnabled(enabled);
    }

    public String getNearEndPointText() {
        return nearEndPointText;
    }

    public void resetLocationTexts() {
        // Clearing the near-point texts and showing the spinner prepares the panel for a new
        // response.
        nearStartPointText = null;
        nearEndPointText = null;
        showView();
        getView().showViewType(SuggestedProposalView.ViewType.SPINNER);
    }

    public String getOriginLabel() {
        return originLabel;
    }

    public void showZoomButton() {
        getView().setZoomButtonVisibility(View.VISIBLE);
    }

    public String getNearStartPointText() {
        return nearStartPointText;
    }

    public String getDisplayLabel() {
        // For a shared taxi the user's origin label is shown; otherwise the pickup label set from
        // the selected proposal is shown.
        return isSharedTaxiSelected() ? originLabel : pickupLabel;
    }

    /**
     * Loads preschedule timeslots with the current schedule, the view's selected method and the
     * given method, and reports the result through the callback.
     */
    public void confirmSchedule(final ActionCallback<Boolean> callback, @NonNull String timeslotMethod) {
        ((SuggestedProposalView) getView()).loadPrescheduleTimeslots(
                callback,
                getRideSchedule(),
                getView().getSelectedTimeslotMethod(),
                timeslotMethod
        );
    }

    public ProposalContainer getProposalById(Long proposalId) {
        // Null before the first response, or for an id that is not in the latest one.
        return proposalsById != null ? proposalsById.get(proposalId) : null;
    }

    public void confirmScheduleWithOrigin(final ActionCallback<Boolean> callback) {
        // Passes the repository's origin value as the method argument of confirmSchedule.
        confirmSchedule(callback, PreschedulingTimeslotsRepository.getInstance().getOrigin());
    }

    public ProposalType getProposalType() {
        return proposalType;
    }

    public ProposalZoomType getProposalZoomType() {
        return getView().getProposalZoomType();
    }
}
