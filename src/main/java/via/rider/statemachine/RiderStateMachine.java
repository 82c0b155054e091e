package via.rider.statemachine;

import java.util.Map;

import via.rider.statemachine.analytics.StateMachineAnalyticsEvent;
import via.rider.statemachine.eventhandlers.AcceptedStateEventHandler;
import via.rider.statemachine.eventhandlers.BoardedStateEventHandler;
import via.rider.statemachine.eventhandlers.DeeplinkEventHandler;
import via.rider.statemachine.eventhandlers.IdleEventHandler;
import via.rider.statemachine.eventhandlers.PrescheduleErrorEventHandler2;
import via.rider.statemachine.eventhandlers.ProposalErrorEventHandler2;
import via.rider.statemachine.eventhandlers.PrescheduleEventHandler;
import via.rider.statemachine.eventhandlers.ProposalEventHandler;
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressBackPressedState;
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressBackPressedState;
import via.rider.statemachine.states.idle.suggestions.UpdatePermittedAreasInClickToEditOriginAddressState;
import via.rider.statemachine.states.loading.MapLoadingState;
import via.rider.statemachine.states.proposal.ProcessingProposalResponseState;
import via.rider.statemachine.states.proposal.TermsAndConditionsAcceptedState;
import via.rider.statemachine.states.proposal.TermsAndConditionsRejectedState;
import via.rider.statemachine.states.proposal.preschedule.ProcessingValidatePrescheduleRideResponseState;
import via.rider.statemachine.states.proposal.preschedule.StartPrescheduleFlowState;
import via.rider.tracking.AnalyticsTracker;
import via.rider.util.LoggerAdapter;
import via.statemachine.State;
import via.statemachine.StateMachine;
import via.statemachine.analytics.AutoEventAnalyticsHandler;
import via.statemachine.analytics.AutoStateAnalyticsHandler;

/**
 * The rider app's booking state machine: the engine set up with the app's event handlers,
 * analytics and logger. There is one machine for the app; the map screen, its view models and the
 * views all dispatch to it and are told of its states. It starts in {@link MapLoadingState}, or in
 * the state saved before when the machine is resumed (see {@link AppStateMachine#resume()}).
 */
public class RiderStateMachine extends StateMachine {

    private static RiderStateMachine sInstance;

    protected RiderStateMachine(Class<? extends State> initialStateClass, Object initialPayload) {
        super(initialStateClass, initialPayload);
        setLogger(new LoggerAdapter());
        setEventAnalyticsHandler(new AutoEventAnalyticsHandler());
        setStateAnalyticsHandler(new AutoStateAnalyticsHandler());
        setAnalyticsReporter(RiderStateMachine::reportAnalytics);
        // States that only pass the flow on to the next one; screens do not react to them.
        addTransientStates(
                ProcessingProposalResponseState.class,
                ProcessingValidatePrescheduleRideResponseState.class,
                StartPrescheduleFlowState.class,
                TermsAndConditionsAcceptedState.class,
                TermsAndConditionsRejectedState.class,
                EditOriginAddressBackPressedState.class,
                EditDestinationAddressBackPressedState.class,
                UpdatePermittedAreasInClickToEditOriginAddressState.class);
        registerEventHandler(
                new ProposalEventHandler(this),
                new ProposalErrorEventHandler2(this),
                new PrescheduleEventHandler(this),
                new PrescheduleErrorEventHandler2(this),
                new DeeplinkEventHandler(this),
                new AcceptedStateEventHandler(this),
                new BoardedStateEventHandler(this),
                new IdleEventHandler(this));
    }

    public static synchronized RiderStateMachine getInstance() {
        if (sInstance == null) {
            sInstance = new RiderStateMachine(MapLoadingState.class, null);
        }
        return sInstance;
    }

    /**
     * Replaces the machine with one that starts in the given state, as it was saved. Used when the
     * app starts again, before any screen binds to the machine.
     */
    static synchronized RiderStateMachine resumeWith(Class<? extends State> stateClass, Object payload) {
        sInstance = new RiderStateMachine(stateClass, payload);
        return sInstance;
    }

    private static void reportAnalytics(String name, String type, Map<String, String> parameters) {
        AnalyticsTracker.getInstance().trackAnalyticsLog(new StateMachineAnalyticsEvent(name, type, parameters));
    }
}
