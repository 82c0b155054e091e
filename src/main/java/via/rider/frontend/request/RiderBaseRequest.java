package via.rider.frontend.request;

import retrofit2.Call;
import retrofit2.Response;
import via.rider.frontend.ViaApi;
import via.rider.frontend.error.NetworkErrorParser;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.NetworkModule;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Base of the rider app's requests. A subclass builds its body in the constructor and makes its
 * Retrofit call in getCall() from getViaApi() and getRequestBody(); sending,
 * retries and delivery on the main thread come from BaseRequest. An error answer is read by
 * NetworkErrorParser into the APIError subclass the server's error code names.
 *
 * @param <T> the response type
 * @param <B> the request body type
 */
public abstract class RiderBaseRequest<T, B> extends BaseRequest<T, B> {

    /**
     * Either listener may be null when the caller does not need the result.
     */
    public RiderBaseRequest(B requestBody, ResponseListener<T> responseListener, ErrorListener errorListener) {
        super(requestBody, responseListener, errorListener);
    }

    /**
     * The ride server's API, as created by the started NetworkModule's Retrofit.
     */
    protected ViaApi getViaApi() {
        return NetworkModule.getApi(ViaApi.class);
    }

    @Override
    protected APIError parseError(Call<T> call, Response<T> response) {
        return NetworkErrorParser.parseNetworkError(call, response);
    }
}
