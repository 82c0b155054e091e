package via.rider.statemachine.states.idle;

import via.rider.statemachine.payload.IdleStatePayload;

/**
 * A proposal deeplink could not be used; the payload's dialog tells the rider the link is wrong.
 */
public class ProposalDeeplinkErrorState<Payload extends IdleStatePayload> extends IdleState<Payload> {
}
