package via.rider.statemachine.events.legacy;

import java.util.Collections;
import java.util.List;

import via.rider.frontend.entity.ride.RideInfo;
import via.rider.statemachine.states.BaseRiderTripState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * A heartbeat reports the ride as pending assignment; the payload is its ride info.
 */
public class HbSearchingForDriverEvent extends Event<RideInfo> {

    @Override
    public Class getPayloadClassType() {
        return RideInfo.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Collections.singletonList(BaseRiderTripState.class);
    }
}
