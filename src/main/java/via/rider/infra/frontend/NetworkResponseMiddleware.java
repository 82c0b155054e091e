package via.rider.infra.frontend;

import via.rider.infra.frontend.error.APIError;

/**
 * Sees every response and every error of the requests sent through {@link NetworkModule}, on the
 * main thread, before the request's own listeners do.
 */
public interface NetworkResponseMiddleware {

    void onResponse(BaseRequest<?, ?> request, Object response);

    void onError(BaseRequest<?, ?> request, APIError error);
}
