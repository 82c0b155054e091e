package via.rider.statemachine.states.loading;

import via.rider.statemachine.states.BaseRiderTripState;

/**
 * The machine's first state: the map is loading and the ride status is not known yet. It carries
 * no payload; the map ready event or the first heartbeat leads to the idle or ride states.
 */
public class MapLoadingState extends BaseRiderTripState<Void> {

    @Override
    public Class getPayloadClassType() {
        return null;
    }
}
