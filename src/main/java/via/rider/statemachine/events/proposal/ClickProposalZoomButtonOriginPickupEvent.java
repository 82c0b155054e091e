package via.rider.statemachine.events.proposal;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import via.rider.statemachine.states.proposal.ProposalState;
import via.smvvm.dimensions.DimensionType;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The zoom button was clicked to show origin and pickup; the payload holds the map paddings.
 */
public class ClickProposalZoomButtonOriginPickupEvent extends Event<Map<DimensionType, Integer>> {

    @Override
    public Class getPayloadClassType() {
        return Map.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Collections.singletonList(ProposalState.class);
    }
}
