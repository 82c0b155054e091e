package via.rider.callbacks;

import via.rider.statemachine.payload.CorePayload;

/**
 * Callback to provide core payload.
 */
public interface CorePayloadProvider {
    /**
     * Get the core payload.
     * @return payload
     */
    CorePayload getCorePayload();
}
