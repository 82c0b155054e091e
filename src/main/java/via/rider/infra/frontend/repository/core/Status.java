package via.rider.infra.frontend.repository.core;

/**
 * Where a {@link Resource} stands.
 */
public enum Status {
    LOADING,
    SUCCESS,
    ERROR
}
