/*
 * Maps event classes to the analytics log objects tied to them, for the IEventAnalyticsHandler
 * contract. The map is built in one pass by createAnalyticsMap and cached in a field on the first
 * getAnalyticsLogsMap call. Later calls return that same cached map. Keys are exact Class objects,
 * so a lookup keyed by an event's getClass() matches only that class, not its superclasses. Each
 * entry holds one or two loggers.
 */
package via.statemachine.analytics;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import via.rider.statemachine.analytics.events.prescheduling.AcceptPrescheduleProposalResponseEventAnalyticsLog;
import via.rider.statemachine.analytics.events.prescheduling.ClickBookReturnAnalyticsLog;
import via.rider.statemachine.analytics.events.prescheduling.ValidatePreschedulesResponseAnalyticsLog;
import via.rider.statemachine.analyticslogs.events.UnsupportedAppVersionCancelAnalyticsLog;
import via.rider.statemachine.analyticslogs.events.UnsupportedAppVersionUpdateAnalyticsLog;
import via.rider.statemachine.analyticslogs.events.WavToggleUpdateAnalyticsLog;
import via.rider.statemachine.analyticslogs.events.idle.ClickDestinationSuggestionAnalyticsLog;
import via.rider.statemachine.analyticslogs.events.idle.ClickIdleCurrentLocationAnalyticsLog;
import via.rider.statemachine.analyticslogs.events.idle.ClickOriginSuggestionAnalyticsLog;
import via.rider.statemachine.analyticslogs.events.idle.ClickOriginSuggestionTrackingAnalyticsLog;
import via.rider.statemachine.analyticslogs.events.idle.ClickOriginWhitelistAnalyticsLog;
import via.rider.statemachine.analyticslogs.events.idle.ClickSetOriginAnalyticsLog;
import via.rider.statemachine.analytics.proposal.AcceptProposalNotSupportedAnalyticsLog;
import via.rider.statemachine.analytics.proposal.AcceptProposalNotSupportedDialogAnalyticsLog;
import via.rider.statemachine.analytics.proposal.ClickCancelProposalAnalyticsLog;
import via.rider.statemachine.analytics.proposal.ClickConfirmProposalAnalyticsLog;
import via.rider.statemachine.analytics.proposal.ClickExpenseCodeDoneAnalyticsLog;
import via.rider.statemachine.analytics.proposal.ClickProposalItemAnalyticsLog;
import via.rider.statemachine.analytics.proposal.ClickProposalPricingBreakdownAnalyticsLog;
import via.rider.statemachine.analytics.proposal.DeeplinkProposalAnalytics;
import via.rider.statemachine.analytics.proposal.DestinationIsReadyForProposalAnalytics;
import via.rider.statemachine.analytics.proposal.MultiLegAcceptAnalytics;
import via.rider.statemachine.analytics.proposal.PickupDropoffFlow;
import via.rider.statemachine.analytics.proposal.PrescheduleValidateErrorAnalyticsLog;
import via.rider.statemachine.analytics.proposal.ProposalResponseAnalytics;
import via.rider.statemachine.analytics.proposal.ZoomOriginDestinationAnalytics;
import via.rider.statemachine.analytics.proposal.ZoomOriginPickupAnalytics;
import via.rider.statemachine.events.idle.ClickDestinationSuggestionEvent;
import via.rider.statemachine.events.idle.ClickIdleCurrentLocationButtonEvent;
import via.rider.statemachine.events.idle.ClickOriginSuggestionEvent;
import via.rider.statemachine.events.idle.ClickOriginWhitelistSelectedEvent;
import via.rider.statemachine.events.idle.ClickSetOriginEvent;
import via.rider.statemachine.events.idle.DestinationIsReadyForProposalEvent;
import via.rider.statemachine.events.proposal.ClickCancelProposalButtonEvent;
import via.rider.statemachine.events.proposal.ClickConfirmProposalButtonEvent;
import via.rider.statemachine.events.proposal.ClickExpenseCodeDoneEvent;
import via.rider.statemachine.events.proposal.ClickProposalAdapterItemEvent;
import via.rider.statemachine.events.proposal.ClickProposalAdapterPricingBreakdownEvent;
import via.rider.statemachine.events.proposal.ClickProposalZoomButtonOriginDestinationEvent;
import via.rider.statemachine.events.proposal.ClickProposalZoomButtonOriginPickupEvent;
import via.rider.statemachine.events.proposal.GetProposalResponseEvent;
import via.rider.statemachine.events.proposal.OnMultiLegAcceptProposalEvent;
import via.rider.statemachine.events.proposal.ProposalDeeplinkIsReadyEvent;
import via.rider.statemachine.events.proposal.ValidatePreschedulesRideResponseEvent;
import via.rider.statemachine.events.proposal.error.GetProposalAuthErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalEmailVerificationErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalResetDestinationErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalResetOriginErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalRideRefusedErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalSkipBillingAnnouncementErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalUnsupportedAppVersionEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.UnsupportedAppVersionErrorCancelBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.UnsupportedAppVersionErrorUpdateBtnEvent;
import via.rider.statemachine.events.proposal.preschedule.AcceptPrescheduleProposalResponseEvent;
import via.rider.statemachine.events.proposal.preschedule.ClickBookReturnEvent;
import via.rider.statemachine.events.proposal.preschedule.error.PrescheduleValidateErrorEvent;
import via.rider.statemachine.events.toolbar.WavToggleUpdateResponseEvent;
import via.statemachine.Event;
import via.statemachine.interfaces.IEventAnalyticsHandler;

public class AutoEventAnalyticsHandler implements IEventAnalyticsHandler {
    /**
     * Null until the first getAnalyticsLogsMap call. After that it holds the mutable map that
     * callers receive directly.
     */
    private HashMap<Class<? extends Event>, List<EventAnalyticsLog>> mEventAnalyticsMap;

    /**
     * Builds a fresh map with new logger instances on every call, so two calls never share logger
     * objects. Each key is put exactly once, so no later put replaces an earlier one. HashMap
     * iteration order does not follow the order of these puts.
     */
    private HashMap<Class<? extends Event>, List<EventAnalyticsLog>> createAnalyticsMap() {
        HashMap<Class<? extends Event>, List<EventAnalyticsLog>> analyticsMap = new HashMap<>();

        // Arrays.asList returns a fixed-size list: set works, but add or remove throws
        // UnsupportedOperationException. Adding a logger to an event therefore means editing the
        // entry here. Within an entry, the list order is the order the loggers are written in.
        analyticsMap.put(PrescheduleValidateErrorEvent.class, Arrays.asList(new PrescheduleValidateErrorAnalyticsLog()));
        analyticsMap.put(ProposalDeeplinkIsReadyEvent.class, Arrays.asList(new DeeplinkProposalAnalytics()));
        // PickupDropoffFlow is attached to nine events here: this reset-origin error, the
        // ride-refused, reset-destination, skip-billing, email-verification, generic,
        // unsupported-app-version and auth errors, and the proposal response. Each entry creates
        // its own instance, so any state one of these instances holds is not shared between
        // events.
        analyticsMap.put(GetProposalResetOriginErrorEvent.class, Arrays.asList(new PickupDropoffFlow()));
        analyticsMap.put(UnsupportedAppVersionErrorCancelBtnEvent.class, Arrays.asList(new UnsupportedAppVersionCancelAnalyticsLog()));
        analyticsMap.put(GetProposalRideRefusedErrorEvent.class, Arrays.asList(new PickupDropoffFlow()));
        // One of the entries that carry two loggers, here a log and a dialog log for the same
        // negative-button event.
        analyticsMap.put(AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent.class, Arrays.asList(new AcceptProposalNotSupportedAnalyticsLog(), new AcceptProposalNotSupportedDialogAnalyticsLog()));
        analyticsMap.put(ClickOriginWhitelistSelectedEvent.class, Arrays.asList(new ClickOriginWhitelistAnalyticsLog()));
        analyticsMap.put(UnsupportedAppVersionErrorUpdateBtnEvent.class, Arrays.asList(new UnsupportedAppVersionUpdateAnalyticsLog()));
        analyticsMap.put(GetProposalResetDestinationErrorEvent.class, Arrays.asList(new PickupDropoffFlow()));
        analyticsMap.put(ClickProposalZoomButtonOriginDestinationEvent.class, Arrays.asList(new ZoomOriginDestinationAnalytics()));
        // PrescheduleValidateErrorAnalyticsLog also appears under PrescheduleValidateErrorEvent
        // above. The two entries hold separate instances of it, and here it follows
        // ValidatePreschedulesResponseAnalyticsLog in the list.
        analyticsMap.put(ValidatePreschedulesRideResponseEvent.class, Arrays.asList(new ValidatePreschedulesResponseAnalyticsLog(), new PrescheduleValidateErrorAnalyticsLog()));
        analyticsMap.put(ClickProposalAdapterPricingBreakdownEvent.class, Arrays.asList(new ClickProposalPricingBreakdownAnalyticsLog()));
        analyticsMap.put(GetProposalSkipBillingAnnouncementErrorEvent.class, Arrays.asList(new PickupDropoffFlow()));
        analyticsMap.put(GetProposalEmailVerificationErrorEvent.class, Arrays.asList(new PickupDropoffFlow()));
        analyticsMap.put(AcceptPrescheduleProposalResponseEvent.class, Arrays.asList(new AcceptPrescheduleProposalResponseEventAnalyticsLog()));
        analyticsMap.put(OnMultiLegAcceptProposalEvent.class, Arrays.asList(new MultiLegAcceptAnalytics()));
        analyticsMap.put(ClickProposalAdapterItemEvent.class, Arrays.asList(new ClickProposalItemAnalyticsLog()));
        analyticsMap.put(ClickCancelProposalButtonEvent.class, Arrays.asList(new ClickCancelProposalAnalyticsLog()));
        analyticsMap.put(ClickIdleCurrentLocationButtonEvent.class, Arrays.asList(new ClickIdleCurrentLocationAnalyticsLog()));
        analyticsMap.put(ClickConfirmProposalButtonEvent.class, Arrays.asList(new ClickConfirmProposalAnalyticsLog()));
        analyticsMap.put(GetProposalErrorEvent.class, Arrays.asList(new PickupDropoffFlow()));
        analyticsMap.put(GetProposalUnsupportedAppVersionEvent.class, Arrays.asList(new PickupDropoffFlow()));
        analyticsMap.put(DestinationIsReadyForProposalEvent.class, Arrays.asList(new DestinationIsReadyForProposalAnalytics()));
        // Two loggers fire for an origin suggestion click: the plain click log comes first, then
        // the tracking log.
        analyticsMap.put(ClickOriginSuggestionEvent.class, Arrays.asList(new ClickOriginSuggestionAnalyticsLog(), new ClickOriginSuggestionTrackingAnalyticsLog()));
        analyticsMap.put(GetProposalAuthErrorEvent.class, Arrays.asList(new PickupDropoffFlow()));
        analyticsMap.put(ClickExpenseCodeDoneEvent.class, Arrays.asList(new ClickExpenseCodeDoneAnalyticsLog()));
        // The proposal response is the only PickupDropoffFlow entry with a second logger,
        // ProposalResponseAnalytics, which comes after it.
        analyticsMap.put(GetProposalResponseEvent.class, Arrays.asList(new PickupDropoffFlow(), new ProposalResponseAnalytics()));
        analyticsMap.put(ClickBookReturnEvent.class, Arrays.asList(new ClickBookReturnAnalyticsLog()));
        analyticsMap.put(WavToggleUpdateResponseEvent.class, Arrays.asList(new WavToggleUpdateAnalyticsLog()));
        analyticsMap.put(ClickSetOriginEvent.class, Arrays.asList(new ClickSetOriginAnalyticsLog()));
        analyticsMap.put(ClickProposalZoomButtonOriginPickupEvent.class, Arrays.asList(new ZoomOriginPickupAnalytics()));
        analyticsMap.put(ClickDestinationSuggestionEvent.class, Arrays.asList(new ClickDestinationSuggestionAnalyticsLog()));

        // Returns 32 entries, one for each put above.
        return analyticsMap;
    }

    @Override
    public HashMap<Class<? extends Event>, List<EventAnalyticsLog>> getAnalyticsLogsMap() {
        // The map is rebuilt both when it was never built and when it is empty. So if a caller
        // clears the returned map, the next call replaces it with a new full map and new logger
        // instances.
        if (mEventAnalyticsMap == null || mEventAnalyticsMap.isEmpty()) {
            mEventAnalyticsMap = createAnalyticsMap();
        }
        // The cached map itself is returned, not a copy, so a caller's puts or removes change what
        // every later caller sees, unless the map has been emptied.
        return mEventAnalyticsMap;
    }
}
