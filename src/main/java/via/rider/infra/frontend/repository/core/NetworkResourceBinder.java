package via.rider.infra.frontend.repository.core;

import via.rider.infra.frontend.BaseRequest;

/**
 * Ties a {@link NetworkBoundResource} to the request that fetches it.
 */
public interface NetworkResourceBinder<T> {

    /**
     * A new, not yet sent request; it is called again for each fetch.
     */
    BaseRequest<T, ?> createCall();
}
