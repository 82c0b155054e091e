package via.rider.statemachine.eventhandlers;

import java.util.Arrays;
import java.util.List;

import via.rider.statemachine.events.legacy.HbBoardedEvent;
import via.rider.statemachine.events.legacy.LegacyResetDropoffEvent;
import via.rider.statemachine.events.legacy.LegacyResetPickupEvent;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * Routes each boarded-ride event to the matching method of a {@link BoardedStateHandler}.
 */
public final class BoardedStateRouter {

    private BoardedStateRouter() {
    }

    /**
     * The event classes BoardedStateHandler handles, one per branch of handleEvent.
     */
    public static List<Class> getSupportedEvents(BoardedStateHandler eventHandler) {
        return Arrays.asList(
                LegacyResetPickupEvent.class,
                LegacyResetDropoffEvent.class,
                HbBoardedEvent.class);
    }

    /**
     * Checks the state, then calls the method for the event's exact class; an event of no
     * listed class gives null.
     */
    public static State handleEvent(BoardedStateHandler eventHandler, State currentState, Event event) {
        eventHandler.verifyRequiredState(currentState, event);
        if (LegacyResetPickupEvent.class.equals(event.getClass())) {
            return eventHandler.handleLegacyResetPickup(currentState, (LegacyResetPickupEvent) event);
        } else if (LegacyResetDropoffEvent.class.equals(event.getClass())) {
            return eventHandler.handleLegacyResetDropoff(currentState, (LegacyResetDropoffEvent) event);
        } else if (HbBoardedEvent.class.equals(event.getClass())) {
            return eventHandler.handleHbBoardedEvent(currentState, (HbBoardedEvent) event);
        }
        return null;
    }
}
