package via.rider.statemachine.eventhandlers

import via.rider.app.provider.AppRepositories
import via.rider.callbacks.CorePayloadProvider
import via.rider.frontend.entity.location.LatLng
import via.rider.model.MarkerType
import via.rider.statemachine.payload.CorePayload
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.proposal.OptionalSpinnerStateInterface
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.StateMachine
import via.statemachine.interfaces.IEventHandler

/**
 * Base of the booking flow's event handlers: the state machine they build states on, the app's
 * repositories, and the ways back to the idle flow that several handlers share.
 */
abstract class BaseEventHandler(protected val stateMachine: StateMachine) : IEventHandler {

    protected val repositoriesContainer: AppRepositories
        get() = AppRepositories.getInstance()

    protected fun repositories(): AppRepositories = AppRepositories.getInstance()

    protected fun buildState(stateClass: Class<out State<*>>): State<*> {
        return stateMachine.buildState(State.builder(stateClass))
    }

    protected fun buildState(stateClass: Class<out State<*>>, payload: Any?): State<*> {
        return stateMachine.buildState(State.builder(stateClass).setPayload(payload))
    }

    /**
     * With reuseLastState, the last state of the class in the history comes back with its payload.
     */
    protected fun buildState(stateClass: Class<out State<*>>, reuseLastState: Boolean): State<*> {
        return stateMachine.buildState(State.builder(stateClass).setReuseLastState(reuseLastState))
    }

    protected fun buildState(stateClass: Class<out State<*>>, payload: Any?, reuseLastState: Boolean): State<*> {
        return stateMachine.buildState(
            State.builder(stateClass).setPayload(payload).setReuseLastState(reuseLastState)
        )
    }

    /**
     * As above; with forceNotifyListeners the machine tells its listeners about the state even
     * when it is the current one (e.g. the current state reused with a renewed payload).
     */
    protected fun buildState(
        stateClass: Class<out State<*>>,
        payload: Any?,
        reuseLastState: Boolean,
        forceNotifyListeners: Boolean
    ): State<*> {
        return stateMachine.buildState(
            State.builder(stateClass).setPayload(payload).setReuseLastState(reuseLastState)
                .setForceNotifyListeners(forceNotifyListeners)
        )
    }

    /**
     * The state before the current one, taken back from the history; the given state when there
     * is none. A request that ran in the background (OptionalSpinnerStateInterface, e.g. accepting
     * the proposal) is done: taken back it would send its request again, so the state before it.
     */
    protected fun buildPreviousState(state: State<*>): State<*> {
        val previousState = stateMachine.previousState ?: return state
        if (previousState is OptionalSpinnerStateInterface) {
            stateMachine.removeStateFromHistoryByClassType(previousState.javaClass)
            return buildPreviousState(state)
        }
        return buildState(previousState.javaClass, true)
    }

    @Suppress("UNCHECKED_CAST")
    protected fun <T : Event<*>> buildEvent(eventClass: Class<T>): T {
        return Event.Builder(eventClass).build() as T
    }

    /**
     * The state the idle flow starts in: setting the origin.
     */
    protected fun idleStateClass(): Class<out State<*>> = SetOriginState::class.java

    /**
     * An idle payload for leaving the given state. With keepCorePayload, the state's core payload
     * (addresses, locations, markers, counts) is carried over when it has one; otherwise the idle
     * flow starts on an empty one.
     */
    protected fun buildIdleStatePayload(state: State<*>, keepCorePayload: Boolean): IdleStatePayload {
        val corePayload = if (keepCorePayload) (state.payload as? CorePayloadProvider)?.corePayload else null
        return IdleStatePayload(corePayload ?: CorePayload())
    }

    protected fun buildIdleState(state: State<*>, keepCorePayload: Boolean): State<*> {
        return buildState(idleStateClass(), buildIdleStatePayload(state, keepCorePayload))
    }

    /**
     * Back to the start of the idle flow, keeping the addresses.
     */
    protected fun State<*>.buildIdleState(): State<*> = buildIdleState(this, true)

    /**
     * Leaves a proposal back to setting the destination, keeping the addresses, so proposals can
     * be asked for again.
     */
    protected fun State<*>.buildCancelState(): State<*> {
        return buildState(SetDestinationState::class.java, buildIdleStatePayload(this, true))
    }

    /**
     * Cancels the proposal flow: back to the idle flow with the addresses kept.
     */
    protected fun cancelProposal(state: State<*>): State<*> = state.buildIdleState()

    /**
     * Ends a finished booking flow in the idle flow. The origin is kept; with clearDestination
     * the destination is dropped, so a new ride starts from the same pickup.
     */
    protected fun finishFlow(state: State<*>, clearDestination: Boolean): State<*> {
        val payload = buildIdleStatePayload(state, true)
        if (clearDestination) {
            payload.setDestinationAddress(null)
            payload.setDestinationLatLng(null)
            payload.corePayload.removeMarker(MarkerType.DESTINATION_MARKER)
        }
        return buildState(idleStateClass(), payload)
    }

    /**
     * The state to stay in when an event leads nowhere.
     */
    protected fun defaultState(state: State<*>): State<*> = state

    /**
     * Where the rider is now, from the current core payload: the last user location, else its
     * origin; null when the current state has no core payload.
     */
    protected fun currentOriginLatLng(): LatLng? {
        val corePayload = (stateMachine.state?.payload as? CorePayloadProvider)?.corePayload ?: return null
        return corePayload.lastUserLocation ?: corePayload.originLatLng
    }
}
