/*
 * Maps state classes to the analytics log objects tied to them, for the IStateAnalyticsHandler
 * contract. The map is built by createAnalyticsMap on the first getAnalyticsLogsMap call and
 * cached in a field. Keys are exact Class objects, so a subclass of a listed state has no entry of
 * its own.
 */
package via.statemachine.analytics;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import via.rider.statemachine.analyticslogs.states.idle.EditDestinationAddressAnalyticsLog;
import via.rider.statemachine.analyticslogs.states.idle.EditOriginAddressAnalyticsLog;
import via.rider.statemachine.analyticslogs.states.idle.IdleChangePlusOneTypesAnalyticsLog;
import via.rider.statemachine.analyticslogs.states.idle.SetOriginMovingToFavoriteMarkerAnalyticsLog;
import via.rider.statemachine.analyticslogs.states.preschedule.PrescheduleTimeslotsAnalyticsLog;
import via.rider.statemachine.analyticslogs.states.preschedule.RequestingValidatePrescheduledRideAnalyticsLog;
import via.rider.statemachine.analyticslogs.states.proposal.ProposalExpiredAnalyticsLog;
import via.rider.statemachine.analyticslogs.states.proposal.ProposalPricingBreakdownAnalyticsLog;
import via.rider.statemachine.states.idle.IdleChangePlusOneTypesState;
import via.rider.statemachine.states.idle.map.SetOriginMovingToFavoriteMarkerState;
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState;
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState;
import via.rider.statemachine.states.proposal.ProposalExpiredState;
import via.rider.statemachine.states.proposal.ProposalPricingBreakdownState;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleTimeslotsState;
import via.rider.statemachine.states.proposal.preschedule.RequestingValidatePrescheduledRideState;
import via.statemachine.State;
import via.statemachine.interfaces.IStateAnalyticsHandler;

public class AutoStateAnalyticsHandler implements IStateAnalyticsHandler {
    /**
     * Null until first requested, then shared with every caller.
     */
    private HashMap<Class<? extends State>, List<StateAnalyticsLog>> mStateAnalyticsMap;


    private HashMap<Class<? extends State>, List<StateAnalyticsLog>> createAnalyticsMap() {

        HashMap<Class<? extends State>, List<StateAnalyticsLog>> analyticsMap = new HashMap<>();
        // Each of the eight states gets exactly one new logger in a fixed-size Arrays.asList list.
        // Adding a second logger means editing the entry here, because add on that list throws
        // UnsupportedOperationException.
        analyticsMap.put(ProposalExpiredState.class, Arrays.asList(new ProposalExpiredAnalyticsLog()));
        analyticsMap.put(RequestingValidatePrescheduledRideState.class, Arrays.asList(new RequestingValidatePrescheduledRideAnalyticsLog()));
        analyticsMap.put(EditOriginAddressState.class, Arrays.asList(new EditOriginAddressAnalyticsLog()));
        analyticsMap.put(EditDestinationAddressState.class, Arrays.asList(new EditDestinationAddressAnalyticsLog()));
        analyticsMap.put(ProposalPricingBreakdownState.class, Arrays.asList(new ProposalPricingBreakdownAnalyticsLog()));
        analyticsMap.put(IdleChangePlusOneTypesState.class, Arrays.asList(new IdleChangePlusOneTypesAnalyticsLog()));
        analyticsMap.put(SetOriginMovingToFavoriteMarkerState.class, Arrays.asList(new SetOriginMovingToFavoriteMarkerAnalyticsLog()));
        analyticsMap.put(PrescheduleTimeslotsState.class, Arrays.asList(new PrescheduleTimeslotsAnalyticsLog()));

        return analyticsMap;
    }

    @Override
    public HashMap<Class<? extends State>, List<StateAnalyticsLog>> getAnalyticsLogsMap() {
        // The map is rebuilt both when it is null and when it is empty. So clearing the returned
        // map from outside leads to a full rebuild with fresh logger instances on the next call.
        // Any other change a caller makes persists, because the cached map itself is returned.
        if (mStateAnalyticsMap == null || mStateAnalyticsMap.isEmpty()) {
            mStateAnalyticsMap = createAnalyticsMap();
        }
        return mStateAnalyticsMap;
    }
}
