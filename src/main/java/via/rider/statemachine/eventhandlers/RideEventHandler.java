package via.rider.statemachine.eventhandlers;

import via.rider.statemachine.events.AuthErrorEvent;
import via.rider.statemachine.events.feedback.OnRateRideCancelledEvent;
import via.rider.statemachine.events.feedback.OnRateRideDismissedEvent;
import via.rider.statemachine.events.feedback.OnRateRideSubmittedEvent;
import via.rider.statemachine.events.feedback.RequestRateYourRideDetailsEvent;
import via.rider.statemachine.events.feedback.ShowRateYourRideDialogEvent;
import via.rider.statemachine.events.idle.HelpSupportVisibilityChangeEvent;
import via.rider.statemachine.events.idle.ProposalDeeplinkResetOriginErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.ProposalDeeplinkErrorEvent;
import via.rider.statemachine.events.proposal.ProposalDeeplinkIsReadyEvent;
import via.statemachine.State;
import via.statemachine.interfaces.IEventHandler;

/**
 * Interface defining the handlers for the ride events.
 */
public interface RideEventHandler extends IEventHandler {

    /**
     * Handles the AuthErrorEvent event.
     *
     * @param currentState The current state this event came out on.
     * @param event The event object that carries the payload for the update.
     * @return The new state to transition to.
     */
    State onAuthError(State currentState, AuthErrorEvent event);

    /**
     * Handles the ProposalDeeplinkIsReadyEvent event.
     *
     * @param currentState The current state this event came out on.
     * @param event The event object that carries the payload for the update.
     * @return The new state to transition to.
     */
    State onProposalDeeplinkReady(State currentState, ProposalDeeplinkIsReadyEvent event);

    /**
     * Handles the ProposalDeeplinkErrorEvent event.
     *
     * @param currentState The current state this event came out on.
     * @param event The event object that carries the payload for the update.
     * @return The new state to transition to.
     */
    State onProposalDeeplinkError(State currentState, ProposalDeeplinkErrorEvent event);

    /**
     * Handles the ProposalDeeplinkResetOriginErrorOkBtnEvent event.
     *
     * @param currentState The current state this event came out on.
     * @param event The event object that carries the payload for the update.
     * @return The new state to transition to.
     */
    State onProposalDeeplinkResetOriginErrorOkBtn(State currentState, ProposalDeeplinkResetOriginErrorOkBtnEvent event);

    /**
     * Handles the HelpSupportVisibilityChangeEvent event.
     *
     * @param currentState The current state this event came out on.
     * @param event The event object that carries the payload for the update.
     * @return The new state to transition to.
     */
    State onHelpSupportVisibilityChange(State currentState, HelpSupportVisibilityChangeEvent event);

    /**
     * Handles the RequestRateYourRideDetailsEvent event.
     *
     * @param currentState The current state this event came out on.
     * @param event The event object that carries the payload for the update.
     * @return The new state to transition to.
     */
    State onRequestRateYourRideDetails(State currentState, RequestRateYourRideDetailsEvent event);

    /**
     * Handles the ShowRateYourRideDialogEvent event.
     *
     * @param currentState The current state this event came out on.
     * @param event The event object that carries the payload for the update.
     * @return The new state to transition to.
     */
    State onShowRateYourRideDialog(State currentState, ShowRateYourRideDialogEvent event);

    /**
     * Handles the OnRateRideCancelledEvent event.
     *
     * @param currentState The current state this event came out on.
     * @param event The event object that carries the payload for the update.
     * @return The new state to transition to.
     */
    State onRateRideCancelled(State currentState, OnRateRideCancelledEvent event);

    /**
     * Handles the OnRateRideDismissedEvent event.
     *
     * @param currentState The current state this event came out on.
     * @param event The event object that carries the payload for the update.
     * @return The new state to transition to.
     */
    State onRateRideDismissed(State currentState, OnRateRideDismissedEvent event);

    /**
     * Handles the OnRateRideSubmittedEvent event.
     *
     * @param currentState The current state this event came out on.
     * @param event The event object that carries the payload for the update.
     * @return The new state to transition to.
     */
    State onRateRideSubmitted(State currentState, OnRateRideSubmittedEvent event);
}
