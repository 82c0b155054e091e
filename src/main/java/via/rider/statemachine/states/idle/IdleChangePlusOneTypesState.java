package via.rider.statemachine.states.idle;

import via.rider.statemachine.payload.IdleStatePayload;

/**
 * The rider changes the passenger and item types (plus-ones) of the ride from the idle sheet.
 */
public class IdleChangePlusOneTypesState<Payload extends IdleStatePayload> extends IdleState<Payload> {
}
