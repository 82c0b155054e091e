package via.rider.statemachine.eventhandlers;

import via.rider.statemachine.events.legacy.HbBoardedEvent;
import via.rider.statemachine.events.legacy.LegacyResetDropoffEvent;
import via.rider.statemachine.events.legacy.LegacyResetPickupEvent;
import via.statemachine.State;
import via.statemachine.interfaces.IEventHandler;

/**
 * The handlers of the events of a boarded ride; the state machine calls the one whose event parameter matches the dispatched event.
 */
public interface BoardedStateHandler extends IEventHandler {

    State handleLegacyResetPickup(State currentState, LegacyResetPickupEvent event);

    State handleLegacyResetDropoff(State currentState, LegacyResetDropoffEvent event);

    State handleHbBoardedEvent(State currentState, HbBoardedEvent event);
}
