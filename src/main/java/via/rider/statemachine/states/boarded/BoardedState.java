package via.rider.statemachine.states.boarded;

import via.rider.statemachine.payload.LegacyPayload;
import via.rider.statemachine.states.LegacyState;

/**
 * The rider is on board. The payload holds the latest heartbeat response.
 */
public class BoardedState extends LegacyState<LegacyPayload> {

    @Override
    public Class getPayloadClassType() {
        return LegacyPayload.class;
    }
}
