package via.rider.infra.frontend.repository.core;

import androidx.annotation.Nullable;

import via.rider.infra.frontend.error.APIError;

/**
 * A value fetched from the network together with its status: still loading, loaded, or failed
 * with an error (data may then hold what was known before).
 */
public class Resource<T> {

    private final Status status;
    @Nullable
    private final T data;
    @Nullable
    private final APIError error;

    private Resource(Status status, @Nullable T data, @Nullable APIError error) {
        this.status = status;
        this.data = data;
        this.error = error;
    }

    public static <T> Resource<T> success(@Nullable T data) {
        return new Resource<>(Status.SUCCESS, data, null);
    }

    public static <T> Resource<T> error(APIError error, @Nullable T data) {
        return new Resource<>(Status.ERROR, data, error);
    }

    public static <T> Resource<T> loading(@Nullable T data) {
        return new Resource<>(Status.LOADING, data, null);
    }

    public Status getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }

    public APIError getError() {
        return error;
    }

    @Override
    public String toString() {
        return "Resource{status=" + status + ", data=" + data + ", error=" + error + '}';
    }
}
