/*
 * Wraps one APIError for posting; the error is fixed at construction and is whatever the poster
 * passed.
 */
package via.rider.eventbus.event;

import via.rider.infra.frontend.error.APIError;

/**
 * A request failed with this error.
 */
public class ApiErrorEvent {

    private final APIError error;

    public ApiErrorEvent(APIError error) {
        this.error = error;
    }

    public APIError getError() {
        return error;
    }
}
