package via.rider.infra.frontend.listeners;

/**
 * Receives the parsed body of a successful request, on the main thread.
 */
public interface ResponseListener<T> {
    void onResponse(T response);
}
