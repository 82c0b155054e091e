package via.statemachine.interfaces;

/**
 * A payload with one-shot parts (a dialog to show, a pending move …). The state machine calls
 * {@link #dispose()} once the listeners have been told about the state that carries it, so those
 * parts are not acted on again when the payload is handed on to a later state.
 */
public interface IPayloadWithDisposableProperties {
    void dispose();
}
