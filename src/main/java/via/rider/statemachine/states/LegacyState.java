package via.rider.statemachine.states;

/**
 * Base of the states driven by the legacy map code (the accepted, boarded and ride feedback
 * parts of a trip). The legacy map view model reacts to them; the toolbar is hidden in them.
 */
public abstract class LegacyState<Payload> extends BaseRiderTripState<Payload> {
}
