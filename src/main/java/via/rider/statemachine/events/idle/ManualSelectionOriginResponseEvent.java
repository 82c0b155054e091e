/*
 * Event delivering the origin manual-selection whitelists to IdleState. It shares
 * ManualSelectionWhitelistsResponse with the destination response event, so only the event class
 * says which side the whitelists belong to.
 */
package via.rider.statemachine.events.idle;

import java.util.Collections;
import java.util.List;

import via.rider.frontend.response.ManualSelectionWhitelistsResponse;
import via.rider.statemachine.states.idle.IdleState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The origin manual selection whitelists arrived.
 */
public class ManualSelectionOriginResponseEvent extends Event<ManualSelectionWhitelistsResponse> {

    @Override
    public Class getPayloadClassType() {
        // Matches the Event type argument.
        return ManualSelectionWhitelistsResponse.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Collections.singletonList(IdleState.class);
    }
}
