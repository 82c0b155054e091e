package via.rider.frontend.request.google;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.GoogleApi;
import via.rider.frontend.request.RiderBaseRequest;
import via.rider.infra.frontend.NetworkModule;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Holds the query of one call to a Google web API. createRequest wraps it in a request that goes
 * through GoogleApi with the same sending, parsing and listener handling as the ride server's
 * requests; the holder itself serves as that request's body.
 *
 * @param <R> the Google response type
 */
public abstract class BaseGoogleRequest<R> {

    /**
     * Builds the Retrofit call for this query. Called once per send, since a Call runs only once.
     */
    @NonNull
    protected abstract Call<R> createCall(@NonNull GoogleApi googleApi);

    /**
     * Each call gives a new request; send it with send(), stop it with cancel().
     */
    public RiderBaseRequest<R, BaseGoogleRequest<R>> createRequest(ResponseListener<R> responseListener, ErrorListener errorListener) {
        return new RiderBaseRequest<R, BaseGoogleRequest<R>>(this, responseListener, errorListener) {
            @NonNull
            @Override
            protected Call<R> getCall() {
                return getRequestBody().createCall(NetworkModule.getApi(GoogleApi.class));
            }
        };
    }
}
