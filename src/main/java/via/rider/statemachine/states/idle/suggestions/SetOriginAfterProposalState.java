package via.rider.statemachine.states.idle.suggestions;

import via.rider.statemachine.states.idle.SetOriginState;
import via.rider.statemachine.payload.IdleStatePayload;

/**
 * Back from the proposals to choosing the origin; the previous origin and destination are kept.
 */
public class SetOriginAfterProposalState<Payload extends IdleStatePayload> extends SetOriginState<Payload> {
}
