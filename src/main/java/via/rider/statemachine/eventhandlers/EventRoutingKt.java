/*
 * Dispatches state-machine events to a RideEventHandler by each event's exact runtime class.
 * getSupportedEvents returns the ten event classes that handleEvent knows, in the same order as
 * its branches, so a caller can register for exactly those. handleEvent first asks the handler to
 * verify the current state against the event. It then calls the one handler method that matches
 * the event's class and returns the state that method produces, or null when nothing matches.
 * Adding an event means adding it to both the list and the branch chain, and adding a method to
 * RideEventHandler.
 */
package via.rider.statemachine.eventhandlers;

import java.util.Arrays;
import java.util.List;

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
import via.statemachine.Event;
import via.statemachine.State;

/**
 * Routes each supported event to the matching handler method of a {@link RideEventHandler}.
 */
public final class EventRoutingKt {

    public static List getSupportedEvents(RideEventHandler rideEventHandler) {
        // The list is built afresh on each call with fixed contents; Arrays.asList gives a
        // fixed-size list, so calling add or remove on it throws UnsupportedOperationException.
        return Arrays.asList(
                AuthErrorEvent.class,
                ProposalDeeplinkIsReadyEvent.class,
                ProposalDeeplinkErrorEvent.class,
                ProposalDeeplinkResetOriginErrorOkBtnEvent.class,
                HelpSupportVisibilityChangeEvent.class,
                RequestRateYourRideDetailsEvent.class,
                ShowRateYourRideDialogEvent.class,
                OnRateRideCancelledEvent.class,
                OnRateRideDismissedEvent.class,
                OnRateRideSubmittedEvent.class
        );
    }

    public static State handleEvent(RideEventHandler rideEventHandler, State currentState, Event event) {
        // Verification runs before any branch and for every event, including events that match no
        // branch below.
        rideEventHandler.verifyRequiredState(currentState, event);
        // This is exact class equality, not instanceof, so an instance of a subclass of
        // AuthErrorEvent matches none of these branches and falls through to null.
        if (AuthErrorEvent.class.equals(event.getClass())) {
            return rideEventHandler.onAuthError(currentState, (AuthErrorEvent)event);
        } else if (ProposalDeeplinkIsReadyEvent.class.equals(event.getClass())) {
            return rideEventHandler.onProposalDeeplinkReady(currentState, (ProposalDeeplinkIsReadyEvent)event);
        } else if (ProposalDeeplinkErrorEvent.class.equals(event.getClass())) {
            return rideEventHandler.onProposalDeeplinkError(currentState, (ProposalDeeplinkErrorEvent)event);
        } else if (ProposalDeeplinkResetOriginErrorOkBtnEvent.class.equals(event.getClass())) {
            return rideEventHandler.onProposalDeeplinkResetOriginErrorOkBtn(currentState, (ProposalDeeplinkResetOriginErrorOkBtnEvent)event);
        } else if (HelpSupportVisibilityChangeEvent.class.equals(event.getClass())) {
            return rideEventHandler.onHelpSupportVisibilityChange(currentState, (HelpSupportVisibilityChangeEvent)event);
        } else if (RequestRateYourRideDetailsEvent.class.equals(event.getClass())) {
            return rideEventHandler.onRequestRateYourRideDetails(currentState, (RequestRateYourRideDetailsEvent)event);
        } else if (ShowRateYourRideDialogEvent.class.equals(event.getClass())) {
            return rideEventHandler.onShowRateYourRideDialog(currentState, (ShowRateYourRideDialogEvent)event);
        } else if (OnRateRideCancelledEvent.class.equals(event.getClass())) {
            return rideEventHandler.onRateRideCancelled(currentState, (OnRateRideCancelledEvent)event);
        } else if (OnRateRideDismissedEvent.class.equals(event.getClass())) {
            return rideEventHandler.onRateRideDismissed(currentState, (OnRateRideDismissedEvent)event);
        } else if (OnRateRideSubmittedEvent.class.equals(event.getClass())) {
            return rideEventHandler.onRateRideSubmitted(currentState, (OnRateRideSubmittedEvent)event);
        }
        // Reached when the event's class is not one of the ten listed; the caller then gets null
        // instead of a new state.
        return null;
    }
}
