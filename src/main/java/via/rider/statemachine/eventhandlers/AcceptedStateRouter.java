package via.rider.statemachine.eventhandlers;

import java.util.Arrays;
import java.util.List;

import via.rider.statemachine.events.legacy.HbAcceptedEvent;
import via.rider.statemachine.events.legacy.LegacyResetDropoffEvent;
import via.rider.statemachine.events.legacy.LegacyResetPickupEvent;
import via.rider.statemachine.events.map.MapMoveFinishedEvent;
import via.rider.statemachine.events.proposal.ProposalAcceptedResponseEvent;
import via.rider.statemachine.events.toolbar.ChangePersonaRequestSent;
import via.rider.statemachine.events.toolbar.PersonaChangeResponseEvent;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * Routes each accepted-ride event to the matching method of an {@link AcceptedStateHandler}.
 */
public final class AcceptedStateRouter {

    private AcceptedStateRouter() {
    }

    /**
     * The event classes AcceptedStateHandler handles, one per branch of handleEvent.
     */
    public static List<Class> getSupportedEvents(AcceptedStateHandler eventHandler) {
        return Arrays.asList(
                HbAcceptedEvent.class,
                ProposalAcceptedResponseEvent.class,
                ChangePersonaRequestSent.class,
                PersonaChangeResponseEvent.class,
                MapMoveFinishedEvent.class,
                LegacyResetPickupEvent.class,
                LegacyResetDropoffEvent.class);
    }

    /**
     * Checks the state, then calls the method for the event's exact class; an event of no
     * listed class gives null.
     */
    public static State handleEvent(AcceptedStateHandler eventHandler, State currentState, Event event) {
        eventHandler.verifyRequiredState(currentState, event);
        if (HbAcceptedEvent.class.equals(event.getClass())) {
            return eventHandler.handleHbAcceptedEvent(currentState, (HbAcceptedEvent) event);
        } else if (ProposalAcceptedResponseEvent.class.equals(event.getClass())) {
            return eventHandler.handleProposalAcceptedResponse(currentState, (ProposalAcceptedResponseEvent) event);
        } else if (ChangePersonaRequestSent.class.equals(event.getClass())) {
            return eventHandler.handleChangePersonaRequest(currentState, (ChangePersonaRequestSent) event);
        } else if (PersonaChangeResponseEvent.class.equals(event.getClass())) {
            return eventHandler.handlePersonaChangeResponse(currentState, (PersonaChangeResponseEvent) event);
        } else if (MapMoveFinishedEvent.class.equals(event.getClass())) {
            return eventHandler.handleMapMoveFinished(currentState, (MapMoveFinishedEvent) event);
        } else if (LegacyResetPickupEvent.class.equals(event.getClass())) {
            return eventHandler.handleLegacyResetPickup(currentState, (LegacyResetPickupEvent) event);
        } else if (LegacyResetDropoffEvent.class.equals(event.getClass())) {
            return eventHandler.handleLegacyResetDropoff(currentState, (LegacyResetDropoffEvent) event);
        }
        return null;
    }
}
