package via.statemachine;

/**
 * A state (or any of its subclasses) together with an event that an event handler takes in that
 * state. Handlers list these pairs to claim an event in those states, also where the event itself
 * does not name the state among its supported states, and to win over other handlers of the same
 * event there.
 */
public class StateEventPair {

    private final Class<? extends State> stateClass;
    private final Class<? extends Event> eventClass;

    public StateEventPair(Class<? extends State> stateClass, Class<? extends Event> eventClass) {
        this.stateClass = stateClass;
        this.eventClass = eventClass;
    }

    public Class<? extends State> getStateClass() {
        return stateClass;
    }

    public Class<? extends Event> getEventClass() {
        return eventClass;
    }

    /**
     * Whether this pair covers the given event in the given state.
     */
    public boolean matches(State state, Event event) {
        return state != null && event != null && eventClass.equals(event.getClass()) && stateClass.isInstance(state);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StateEventPair)) {
            return false;
        }
        StateEventPair other = (StateEventPair) o;
        return stateClass.equals(other.stateClass) && eventClass.equals(other.eventClass);
    }

    @Override
    public int hashCode() {
        return 31 * stateClass.hashCode() + eventClass.hashCode();
    }

    @Override
    public String toString() {
        return "(" + stateClass.getSimpleName() + ", " + eventClass.getSimpleName() + ")";
    }
}
