package via.rider.statemachine.eventhandlers;

import java.util.Arrays;
import java.util.List;

import via.rider.statemachine.events.activity.ClickActivityBackButtonEvent;
import via.rider.statemachine.events.idle.DestinationIsReadyForProposalEvent;
import via.rider.statemachine.events.proposal.ClickBusStationDialogButtonEvent;
import via.rider.statemachine.events.proposal.ClickCancelProposalButtonEvent;
import via.rider.statemachine.events.proposal.ClickConfirmCancelProposalNegativeButtonEvent;
import via.rider.statemachine.events.proposal.ClickConfirmCancelProposalPositiveButtonEvent;
import via.rider.statemachine.events.proposal.ClickConfirmProposalButtonEvent;
import via.rider.statemachine.events.proposal.ClickExpenseCodeDoneEvent;
import via.rider.statemachine.events.proposal.ClickOnRequestProposalsAgainEvent;
import via.rider.statemachine.events.proposal.ClickProposalAdapterItemEvent;
import via.rider.statemachine.events.proposal.ClickProposalAdapterPricingBreakdownEvent;
import via.rider.statemachine.events.proposal.ClickProposalExpiredNegativeButtonEvent;
import via.rider.statemachine.events.proposal.ClickProposalExpiredPositiveButtonEvent;
import via.rider.statemachine.events.proposal.ClickProposalPricingBreakdownBackBtnEvent;
import via.rider.statemachine.events.proposal.ClickProposalTryAgainEvent;
import via.rider.statemachine.events.proposal.ClickProposalZoomButtonOriginDestinationEvent;
import via.rider.statemachine.events.proposal.ClickProposalZoomButtonOriginPickupEvent;
import via.rider.statemachine.events.proposal.ConfirmProposalEvent;
import via.rider.statemachine.events.proposal.GetProposalResponseEvent;
import via.rider.statemachine.events.proposal.OnMultiLegAcceptProposalEvent;
import via.rider.statemachine.events.proposal.OnMultiLegCloseProposalEvent;
import via.rider.statemachine.events.proposal.OnMultiLegClosedEvent;
import via.rider.statemachine.events.proposal.OnMultiLegRequestProposalEvent;
import via.rider.statemachine.events.proposal.OnMultiLegResetToDestinationEvent;
import via.rider.statemachine.events.proposal.OnMultiModalProposalExpiredEvent;
import via.rider.statemachine.events.proposal.OnProposalExpiredEvent;
import via.rider.statemachine.events.proposal.OnTermsAndConditionsProposalExpiredEvent;
import via.rider.statemachine.events.proposal.PaymentNonceResponseEvent;
import via.rider.statemachine.events.proposal.ProposalBackDialogConfirmationEvent;
import via.rider.statemachine.events.proposal.ProposalPricingBreakdownResponseEvent;
import via.rider.statemachine.events.proposal.ProposalRequestSentEvent;
import via.rider.statemachine.events.proposal.ProposalResponseProcessedEvent;
import via.rider.statemachine.events.proposal.ProposalZoomTimerFinishedEvent;
import via.rider.statemachine.events.proposal.ShowProposalPricingBreakdownEvent;
import via.rider.statemachine.events.proposal.TermsAndConditionsAcceptedEvent;
import via.rider.statemachine.events.proposal.TermsAndConditionsRejectedEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalRiderMissingCPFErrorPositiveBtnEvent;
import via.rider.statemachine.events.proposal.ondemand.OnDemandExtraPassengersResponseEvent;
import via.rider.statemachine.events.proposal.preschedule.ClickPrescheduledProposalExpiredNegativeButtonEvent;
import via.rider.statemachine.events.proposal.preschedule.ClickPrescheduledProposalExpiredPositiveButtonEvent;
import via.rider.statemachine.events.proposal.preschedule.OnPrescheduledProposalExpiredEvent;
import via.rider.statemachine.events.toolbar.ChangePersonaErrorEvent;
import via.rider.statemachine.events.toolbar.ChangePersonaRequestSent;
import via.rider.statemachine.events.toolbar.PaymentMethodClickedEvent;
import via.rider.statemachine.events.toolbar.PersonaChangeResponseEvent;
import via.rider.statemachine.events.toolbar.ProfileSwitcherClickedEvent;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * Routes each proposal flow event to the matching method of a {@link ProposalEventListener}.
 */
public final class ProposalEventRouter {

    private ProposalEventRouter() {
    }

    /**
     * The event classes ProposalEventListener handles, one per branch of handleEvent.
     */
    public static List<Class> getSupportedEvents(ProposalEventListener eventHandler) {
        return Arrays.asList(
                ProposalZoomTimerFinishedEvent.class,
                TermsAndConditionsAcceptedEvent.class,
                OnMultiLegCloseProposalEvent.class,
                ClickProposalExpiredNegativeButtonEvent.class,
                ProposalResponseProcessedEvent.class,
                ClickExpenseCodeDoneEvent.class,
                ClickProposalZoomButtonOriginDestinationEvent.class,
                ClickProposalAdapterPricingBreakdownEvent.class,
                OnPrescheduledProposalExpiredEvent.class,
                TermsAndConditionsRejectedEvent.class,
                ClickCancelProposalButtonEvent.class,
                AcceptProposalRiderMissingCPFErrorPositiveBtnEvent.class,
                ClickProposalZoomButtonOriginPickupEvent.class,
                ClickBusStationDialogButtonEvent.class,
                ClickProposalExpiredPositiveButtonEvent.class,
                ConfirmProposalEvent.class,
                ClickPrescheduledProposalExpiredNegativeButtonEvent.class,
                ClickActivityBackButtonEvent.class,
                ProposalRequestSentEvent.class,
                ChangePersonaRequestSent.class,
                PersonaChangeResponseEvent.class,
                ClickPrescheduledProposalExpiredPositiveButtonEvent.class,
                ClickConfirmCancelProposalPositiveButtonEvent.class,
                OnMultiLegResetToDestinationEvent.class,
                ClickConfirmCancelProposalNegativeButtonEvent.class,
                OnDemandExtraPassengersResponseEvent.class,
                ChangePersonaErrorEvent.class,
                ProposalBackDialogConfirmationEvent.class,
                ClickProposalPricingBreakdownBackBtnEvent.class,
                PaymentMethodClickedEvent.class,
                ProfileSwitcherClickedEvent.class,
                ClickConfirmProposalButtonEvent.class,
                ClickOnRequestProposalsAgainEvent.class,
                PaymentNonceResponseEvent.class,
                ClickProposalTryAgainEvent.class,
                OnMultiLegClosedEvent.class,
                ClickProposalAdapterItemEvent.class,
                OnMultiLegRequestProposalEvent.class,
                OnMultiModalProposalExpiredEvent.class,
                DestinationIsReadyForProposalEvent.class,
                ProposalPricingBreakdownResponseEvent.class,
                OnMultiLegAcceptProposalEvent.class,
                OnTermsAndConditionsProposalExpiredEvent.class,
                GetProposalResponseEvent.class,
                OnProposalExpiredEvent.class,
                ShowProposalPricingBreakdownEvent.class);
    }

    /**
     * Checks the state, then calls the method for the event's exact class; an event of no
     * listed class gives null.
     */
    public static State handleEvent(ProposalEventListener eventHandler, State currentState, Event event) {
        eventHandler.verifyRequiredState(currentState, event);
        if (ProposalZoomTimerFinishedEvent.class.equals(event.getClass())) {
            return eventHandler.onZoomTimerFinished(currentState, (ProposalZoomTimerFinishedEvent) event);
        } else if (TermsAndConditionsAcceptedEvent.class.equals(event.getClass())) {
            return eventHandler.onTermsAndConditionsAccepted(currentState, (TermsAndConditionsAcceptedEvent) event);
        } else if (OnMultiLegCloseProposalEvent.class.equals(event.getClass())) {
            return eventHandler.onMultiLegCloseProposal(currentState, (OnMultiLegCloseProposalEvent) event);
        } else if (ClickProposalExpiredNegativeButtonEvent.class.equals(event.getClass())) {
            return eventHandler.onProposalExpiredNegativeClick(currentState, (ClickProposalExpiredNegativeButtonEvent) event);
        } else if (ProposalResponseProcessedEvent.class.equals(event.getClass())) {
            return eventHandler.onProposalResponseProcessed(currentState, (ProposalResponseProcessedEvent) event);
        } else if (ClickExpenseCodeDoneEvent.class.equals(event.getClass())) {
            return eventHandler.onExpenseCodeDone(currentState, (ClickExpenseCodeDoneEvent) event);
        } else if (ClickProposalZoomButtonOriginDestinationEvent.class.equals(event.getClass())) {
            return eventHandler.onZoomOriginDestinationClick(currentState, (ClickProposalZoomButtonOriginDestinationEvent) event);
        } else if (ClickProposalAdapterPricingBreakdownEvent.class.equals(event.getClass())) {
            return eventHandler.onPricingBreakdownClick(currentState, (ClickProposalAdapterPricingBreakdownEvent) event);
        } else if (OnPrescheduledProposalExpiredEvent.class.equals(event.getClass())) {
            return eventHandler.onPrescheduledProposalExpired(currentState, (OnPrescheduledProposalExpiredEvent) event);
        } else if (TermsAndConditionsRejectedEvent.class.equals(event.getClass())) {
            return eventHandler.onTermsAndConditionsRejected(currentState, (TermsAndConditionsRejectedEvent) event);
        } else if (ClickCancelProposalButtonEvent.class.equals(event.getClass())) {
            return eventHandler.onCancelProposalClick(currentState, (ClickCancelProposalButtonEvent) event);
        } else if (AcceptProposalRiderMissingCPFErrorPositiveBtnEvent.class.equals(event.getClass())) {
            return eventHandler.onRiderMissingCpfPositiveClick(currentState, (AcceptProposalRiderMissingCPFErrorPositiveBtnEvent) event);
        } else if (ClickProposalZoomButtonOriginPickupEvent.class.equals(event.getClass())) {
            return eventHandler.onZoomOriginPickupClick(currentState, (ClickProposalZoomButtonOriginPickupEvent) event);
        } else if (ClickBusStationDialogButtonEvent.class.equals(event.getClass())) {
            return eventHandler.onBusStationDialogClick(currentState, (ClickBusStationDialogButtonEvent) event);
        } else if (ClickProposalExpiredPositiveButtonEvent.class.equals(event.getClass())) {
            return eventHandler.onProposalExpiredPositiveClick(currentState, (ClickProposalExpiredPositiveButtonEvent) event);
        } else if (ConfirmProposalEvent.class.equals(event.getClass())) {
            return eventHandler.onConfirmProposal(currentState, (ConfirmProposalEvent) event);
        } else if (ClickPrescheduledProposalExpiredNegativeButtonEvent.class.equals(event.getClass())) {
            return eventHandler.onPrescheduledExpiredNegativeClick(currentState, (ClickPrescheduledProposalExpiredNegativeButtonEvent) event);
        } else if (ClickActivityBackButtonEvent.class.equals(event.getClass())) {
            return eventHandler.onActivityBackClick(currentState, (ClickActivityBackButtonEvent) event);
        } else if (ProposalRequestSentEvent.class.equals(event.getClass())) {
            return eventHandler.onProposalRequestSent(currentState, (ProposalRequestSentEvent) event);
        } else if (ChangePersonaRequestSent.class.equals(event.getClass())) {
            return eventHandler.onChangePersonaRequestSent(currentState, (ChangePersonaRequestSent) event);
        } else if (PersonaChangeResponseEvent.class.equals(event.getClass())) {
            return eventHandler.onPersonaChangeResponse(currentState, (PersonaChangeResponseEvent) event);
        } else if (ClickPrescheduledProposalExpiredPositiveButtonEvent.class.equals(event.getClass())) {
            return eventHandler.onPrescheduledExpiredPositiveClick(currentState, (ClickPrescheduledProposalExpiredPositiveButtonEvent) event);
        } else if (ClickConfirmCancelProposalPositiveButtonEvent.class.equals(event.getClass())) {
            return eventHandler.onConfirmCancelPositiveClick(currentState, (ClickConfirmCancelProposalPositiveButtonEvent) event);
        } else if (OnMultiLegResetToDestinationEvent.class.equals(event.getClass())) {
            return eventHandler.onMultiLegResetToDestination(currentState, (OnMultiLegResetToDestinationEvent) event);
        } else if (ClickConfirmCancelProposalNegativeButtonEvent.class.equals(event.getClass())) {
            return eventHandler.onConfirmCancelNegativeClick(currentState, (ClickConfirmCancelProposalNegativeButtonEvent) event);
        } else if (OnDemandExtraPassengersResponseEvent.class.equals(event.getClass())) {
            return eventHandler.onExtraPassengersResponse(currentState, (OnDemandExtraPassengersResponseEvent) event);
        } else if (ChangePersonaErrorEvent.class.equals(event.getClass())) {
            return eventHandler.onChangePersonaError(currentState, (ChangePersonaErrorEvent) event);
        } else if (ProposalBackDialogConfirmationEvent.class.equals(event.getClass())) {
            return eventHandler.onProposalBackConfirmed(currentState, (ProposalBackDialogConfirmationEvent) event);
        } else if (ClickProposalPricingBreakdownBackBtnEvent.class.equals(event.getClass())) {
            return eventHandler.onPricingBreakdownBackClick(currentState, (ClickProposalPricingBreakdownBackBtnEvent) event);
        } else if (PaymentMethodClickedEvent.class.equals(event.getClass())) {
            return eventHandler.onPaymentMethodClicked(currentState, (PaymentMethodClickedEvent) event);
        } else if (ProfileSwitcherClickedEvent.class.equals(event.getClass())) {
            return eventHandler.onProfileSwitcherClicked(currentState, (ProfileSwitcherClickedEvent) event);
        } else if (ClickConfirmProposalButtonEvent.class.equals(event.getClass())) {
            return eventHandler.onConfirmProposalClick(currentState, (ClickConfirmProposalButtonEvent) event);
        } else if (ClickOnRequestProposalsAgainEvent.class.equals(event.getClass())) {
            return eventHandler.onRequestProposalsAgain(currentState, (ClickOnRequestProposalsAgainEvent) event);
        } else if (PaymentNonceResponseEvent.class.equals(event.getClass())) {
            return eventHandler.onPaymentNonceResponse(currentState, (PaymentNonceResponseEvent) event);
        } else if (ClickProposalTryAgainEvent.class.equals(event.getClass())) {
            return eventHandler.onTryAgainClick(currentState, (ClickProposalTryAgainEvent) event);
        } else if (OnMultiLegClosedEvent.class.equals(event.getClass())) {
            return eventHandler.onMultiLegClosed(currentState, (OnMultiLegClosedEvent) event);
        } else if (ClickProposalAdapterItemEvent.class.equals(event.getClass())) {
            return eventHandler.onProposalItemClick(currentState, (ClickProposalAdapterItemEvent) event);
        } else if (OnMultiLegRequestProposalEvent.class.equals(event.getClass())) {
            return eventHandler.onMultiLegRequestProposal(currentState, (OnMultiLegRequestProposalEvent) event);
        } else if (OnMultiModalProposalExpiredEvent.class.equals(event.getClass())) {
            return eventHandler.onMultiModalProposalExpired(currentState, (OnMultiModalProposalExpiredEvent) event);
        } else if (DestinationIsReadyForProposalEvent.class.equals(event.getClass())) {
            return eventHandler.onDestinationReadyForProposal(currentState, (DestinationIsReadyForProposalEvent) event);
        } else if (ProposalPricingBreakdownResponseEvent.class.equals(event.getClass())) {
            return eventHandler.onPricingBreakdownResponse(currentState, (ProposalPricingBreakdownResponseEvent) event);
        } else if (OnMultiLegAcceptProposalEvent.class.equals(event.getClass())) {
            return eventHandler.onMultiLegAcceptProposal(currentState, (OnMultiLegAcceptProposalEvent) event);
        } else if (OnTermsAndConditionsProposalExpiredEvent.class.equals(event.getClass())) {
            return eventHandler.onTermsAndConditionsExpired(currentState, (OnTermsAndConditionsProposalExpiredEvent) event);
        } else if (GetProposalResponseEvent.class.equals(event.getClass())) {
            return eventHandler.onGetProposalResponse(currentState, (GetProposalResponseEvent) event);
        } else if (OnProposalExpiredEvent.class.equals(event.getClass())) {
            return eventHandler.onProposalExpired(currentState, (OnProposalExpiredEvent) event);
        } else if (ShowProposalPricingBreakdownEvent.class.equals(event.getClass())) {
            return eventHandler.onShowPricingBreakdown(currentState, (ShowProposalPricingBreakdownEvent) event);
        }
        return null;
    }
}
