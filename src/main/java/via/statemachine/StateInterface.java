package via.statemachine;

/**
 * What every state offers, so state behaviour can be described by interfaces as well as by the
 * state classes.
 */
public interface StateInterface<Payload> {

    Payload getStatePayload();
}
