package via.rider.statemachine.states.accepted;

import via.rider.statemachine.payload.LegacyPayload;
import via.rider.statemachine.states.LegacyState;

/**
 * The ride is booked and a driver is on the way. The payload holds the latest heartbeat
 * response and the payment view's persona change status.
 */
public class AcceptedState extends LegacyState<LegacyPayload> {

    @Override
    public Class getPayloadClassType() {
        return LegacyPayload.class;
    }
}
