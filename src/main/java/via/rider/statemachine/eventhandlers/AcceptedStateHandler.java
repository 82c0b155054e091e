/*
 * Declares the handlers an accepted ride's state needs: each takes the current state and one event
 * type and returns the state to move to.
 */
package via.rider.statemachine.eventhandlers;

import via.rider.statemachine.events.legacy.HbAcceptedEvent;
import via.rider.statemachine.events.legacy.LegacyResetDropoffEvent;
import via.rider.statemachine.events.legacy.LegacyResetPickupEvent;
import via.rider.statemachine.events.map.MapMoveFinishedEvent;
import via.rider.statemachine.events.proposal.ProposalAcceptedResponseEvent;
import via.rider.statemachine.events.toolbar.ChangePersonaRequestSent;
import via.rider.statemachine.events.toolbar.PersonaChangeResponseEvent;
import via.statemachine.State;
import via.statemachine.interfaces.IEventHandler;

/**
 * The handlers of the events of an accepted ride; the state machine calls the one whose event parameter matches the dispatched event.
 */
public interface AcceptedStateHandler extends IEventHandler {

    /**
     * Like every method here, returns the state to go to. An implementation can return
     * currentState to stay, as BaseEventHandler's defaultState does.
     */
    State handleHbAcceptedEvent(State currentState, HbAcceptedEvent event);

    State handleProposalAcceptedResponse(State currentState, ProposalAcceptedResponseEvent event);

    /**
     * A persona change comes in two steps, the request being sent and then the response, each with
     * its own handler.
     */
    State handleChangePersonaRequest(State currentState, ChangePersonaRequestSent event);

    State handlePersonaChangeResponse(State currentState, PersonaChangeResponseEvent event);

    State handleMapMoveFinished(State currentState, MapMoveFinishedEvent event);

    State handleLegacyResetPickup(State currentState, LegacyResetPickupEvent event);

    State handleLegacyResetDropoff(State currentState, LegacyResetDropoffEvent event);
}
