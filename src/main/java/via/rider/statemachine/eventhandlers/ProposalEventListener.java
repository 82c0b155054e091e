/*
 * Declares the proposal flow's event handlers as one interface extending IEventHandler, with one
 * method for each event type. Every method has the same shape: it receives the state the machine
 * is in and the dispatched event, and it returns a State. The event types come from several
 * packages: proposal and its error, on-demand and preschedule subpackages, toolbar, activity and
 * idle. One implementing class therefore answers events from all of them. The methods declared
 * here have no default bodies, so an implementation has to define each one.
 */
package via.rider.statemachine.eventhandlers;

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
import via.statemachine.State;
import via.statemachine.interfaces.IEventHandler;

/**
 * The handlers of the proposal flow events, one per event; the state machine calls the one whose event parameter matches the dispatched event.
 */
public interface ProposalEventListener extends IEventHandler {

    /**
     * Takes the event for the end of the proposal zoom timer, a timed event rather than a click.
     */
    State onZoomTimerFinished(State currentState, ProposalZoomTimerFinishedEvent event);

    /**
     * Accepted and rejected terms arrive as two separate event types, so
     * onTermsAndConditionsRejected is a handler of its own.
     */
    State onTermsAndConditionsAccepted(State currentState, TermsAndConditionsAcceptedEvent event);

    /**
     * One of five multi-leg handlers, with onMultiLegClosed, onMultiLegRequestProposal,
     * onMultiLegAcceptProposal and onMultiLegResetToDestination.
     */
    State onMultiLegCloseProposal(State currentState, OnMultiLegCloseProposalEvent event);

    /**
     * The negative answer of the expired-proposal dialog; onProposalExpiredPositiveClick takes the
     * positive one.
     */
    State onProposalExpiredNegativeClick(State currentState, ClickProposalExpiredNegativeButtonEvent event);

    /**
     * Separate from onGetProposalResponse, which takes the response event itself rather than the
     * processed one.
     */
    State onProposalResponseProcessed(State currentState, ProposalResponseProcessedEvent event);

    State onExpenseCodeDone(State currentState, ClickExpenseCodeDoneEvent event);

    /**
     * The two zoom buttons have separate event types: origin to destination here, and origin to
     * pickup in onZoomOriginPickupClick.
     */
    State onZoomOriginDestinationClick(State currentState, ClickProposalZoomButtonOriginDestinationEvent event);

    /**
     * A pricing breakdown click from the proposal list adapter; the breakdown's response, display
     * and back click go to onPricingBreakdownResponse, onShowPricingBreakdown and
     * onPricingBreakdownBackClick.
     */
    State onPricingBreakdownClick(State currentState, ClickProposalAdapterPricingBreakdownEvent event);

    /**
     * Expiry is split by event type over four handlers: this preschedule one, onProposalExpired,
     * onMultiModalProposalExpired and onTermsAndConditionsExpired.
     */
    State onPrescheduledProposalExpired(State currentState, OnPrescheduledProposalExpiredEvent event);

    State onTermsAndConditionsRejected(State currentState, TermsAndConditionsRejectedEvent event);

    /**
     * A cancel click; the two answers of the cancel confirmation arrive separately at
     * onConfirmCancelPositiveClick and onConfirmCancelNegativeClick.
     */
    State onCancelProposalClick(State currentState, ClickCancelProposalButtonEvent event);

    /**
     * Takes the positive button of the missing CPF error on accepting a proposal; it is the only
     * event here from the error actions package.
     */
    State onRiderMissingCpfPositiveClick(State currentState, AcceptProposalRiderMissingCPFErrorPositiveBtnEvent event);

    State onZoomOriginPickupClick(State currentState, ClickProposalZoomButtonOriginPickupEvent event);

    State onBusStationDialogClick(State currentState, ClickBusStationDialogButtonEvent event);

    State onProposalExpiredPositiveClick(State currentState, ClickProposalExpiredPositiveButtonEvent event);

    /**
     * ConfirmProposalEvent is a different type from the button click that onConfirmProposalClick
     * takes, so the two are handled apart.
     */
    State onConfirmProposal(State currentState, ConfirmProposalEvent event);

    /**
     * The negative answer of the preschedule expired dialog; onPrescheduledExpiredPositiveClick
     * takes the positive one.
     */
    State onPrescheduledExpiredNegativeClick(State currentState, ClickPrescheduledProposalExpiredNegativeButtonEvent event);

    /**
     * ClickActivityBackButtonEvent lists State itself as its supported state, so this handler can
     * be reached whatever the current state's class; onProposalBackConfirmed takes the back
     * dialog's confirmation separately.
     */
    State onActivityBackClick(State currentState, ClickActivityBackButtonEvent event);

    /**
     * Takes the event for a sent proposal request; the response events have their own handlers.
     */
    State onProposalRequestSent(State currentState, ProposalRequestSentEvent event);

    /**
     * A persona change has three handlers, all taking toolbar events: the sent request here,
     * onPersonaChangeResponse and onChangePersonaError.
     */
    State onChangePersonaRequestSent(State currentState, ChangePersonaRequestSent event);

    State onPersonaChangeResponse(State currentState, PersonaChangeResponseEvent event);

    State onPrescheduledExpiredPositiveClick(State currentState, ClickPrescheduledProposalExpiredPositiveButtonEvent event);

    State onConfirmCancelPositiveClick(State currentState, ClickConfirmCancelProposalPositiveButtonEvent event);

    State onMultiLegResetToDestination(State currentState, OnMultiLegResetToDestinationEvent event);

    State onConfirmCancelNegativeClick(State currentState, ClickConfirmCancelProposalNegativeButtonEvent event);

    /**
     * The only handler taking an event from the on-demand package.
     */
    State onExtraPassengersResponse(State currentState, OnDemandExtraPassengersResponseEvent event);

    State onChangePersonaError(State currentState, ChangePersonaErrorEvent event);

    State onProposalBackConfirmed(State currentState, ProposalBackDialogConfirmationEvent event);

    State onPricingBreakdownBackClick(State currentState, ClickProposalPricingBreakdownBackBtnEvent event);

    /**
     * Like onProfileSwitcherClicked, takes a toolbar click event.
     */
    State onPaymentMethodClicked(State currentState, PaymentMethodClickedEvent event);

    State onProfileSwitcherClicked(State currentState, ProfileSwitcherClickedEvent event);

    State onConfirmProposalClick(State currentState, ClickConfirmProposalButtonEvent event);

    /**
     * A separate event type from the one onTryAgainClick takes, so asking again and trying again
     * are handled apart.
     */
    State onRequestProposalsAgain(State currentState, ClickOnRequestProposalsAgainEvent event);

    State onPaymentNonceResponse(State currentState, PaymentNonceResponseEvent event);

    State onTryAgainClick(State currentState, ClickProposalTryAgainEvent event);

    State onMultiLegClosed(State currentState, OnMultiLegClosedEvent event);

    /**
     * A click on a proposal item in the list adapter, as opposed to its pricing breakdown click.
     */
    State onProposalItemClick(State currentState, ClickProposalAdapterItemEvent event);

    State onMultiLegRequestProposal(State currentState, OnMultiLegRequestProposalEvent event);

    State onMultiModalProposalExpired(State currentState, OnMultiModalProposalExpiredEvent event);

    /**
     * The only handler whose event comes from the idle package.
     */
    State onDestinationReadyForProposal(State currentState, DestinationIsReadyForProposalEvent event);

    State onPricingBreakdownResponse(State currentState, ProposalPricingBreakdownResponseEvent event);

    State onMultiLegAcceptProposal(State currentState, OnMultiLegAcceptProposalEvent event);

    State onTermsAndConditionsExpired(State currentState, OnTermsAndConditionsProposalExpiredEvent event);

    State onGetProposalResponse(State currentState, GetProposalResponseEvent event);

    State onProposalExpired(State currentState, OnProposalExpiredEvent event);

    State onShowPricingBreakdown(State currentState, ShowProposalPricingBreakdownEvent event);
}
