package mvvm.core;

import via.statemachine.State;

/**
 * Base of the states the flow only passes through: views keep what they show for the state
 * before.
 */
public abstract class BypassState<Payload> extends State<Payload> {
}
