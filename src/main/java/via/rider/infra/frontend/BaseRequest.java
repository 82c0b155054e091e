package via.rider.infra.frontend;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;

/**
 * A request to the server: a body, the Retrofit call that sends it, and the listeners that get
 * the parsed answer or the error on the main thread. {@link #send()} sends it asynchronously,
 * retrying by the {@link RetryPolicy} if one is set; {@link #cancel()} drops it.
 *
 * @param <T> the response type
 * @param <B> the request body type
 */
public abstract class BaseRequest<T, B> {

    private static final ViaLogger logger = ViaLogger.getLogger(BaseRequest.class);
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private final B mRequestBody;
    private ResponseListener<T> mResponseListener;
    private ErrorListener mErrorListener;
    private RetryPolicy mRetryPolicy;
    private RequestFailureInvestigation mFailureInvestigation;

    private Call<T> mCall;
    private int mRetriesDone;
    private volatile boolean mCanceled;
    private final Runnable mRetryRunnable = this::enqueue;

    protected BaseRequest(B requestBody, ResponseListener<T> responseListener, ErrorListener errorListener) {
        mRequestBody = requestBody;
        mResponseListener = responseListener;
        mErrorListener = errorListener;
    }

    /**
     * A new Retrofit call for this request; a call can only be executed once, so each send and
     * each retry asks for a fresh one.
     */
    @NonNull
    protected abstract Call<T> getCall();

    /**
     * Turns an unsuccessful HTTP response into an error. Subclasses that know the server's error
     * format override this.
     */
    protected APIError parseError(Call<T> call, Response<T> response) {
        return new APIError(response.message(), null, null);
    }

    public B getRequestBody() {
        return mRequestBody;
    }

    public ResponseListener<T> getResponseListener() {
        return mResponseListener;
    }

    public BaseRequest<T, B> setResponseListener(ResponseListener<T> responseListener) {
        mResponseListener = responseListener;
        return this;
    }

    public ErrorListener getErrorListener() {
        return mErrorListener;
    }

    public BaseRequest<T, B> setErrorListener(ErrorListener errorListener) {
        mErrorListener = errorListener;
        return this;
    }

    public RetryPolicy getRetryPolicy() {
        return mRetryPolicy;
    }

    public BaseRequest<T, B> setRetryPolicy(RetryPolicy retryPolicy) {
        mRetryPolicy = retryPolicy;
        return this;
    }

    public RequestFailureInvestigation getFailureInvestigation() {
        return mFailureInvestigation;
    }

    public BaseRequest<T, B> setFailureInvestigation(RequestFailureInvestigation failureInvestigation) {
        mFailureInvestigation = failureInvestigation;
        return this;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    /**
     * Sends the request. The listeners are called on the main thread.
     */
    public void send() {
        mCanceled = false;
        mRetriesDone = 0;
        enqueue();
    }

    /**
     * Stops the request: the call in flight and any pending retry are dropped, and neither
     * listener is called for it.
     */
    public void cancel() {
        mCanceled = true;
        sMainHandler.removeCallbacks(mRetryRunnable);
        Call<T> call = mCall;
        if (call != null) {
            call.cancel();
        }
    }

    private void enqueue() {
        if (mCanceled) {
            return;
        }
        Call<T> call = getCall();
        mCall = call;
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(@NonNull Call<T> call, @NonNull Response<T> response) {
                onMainThread(() -> handleResponse(call, response));
            }

            @Override
            public void onFailure(@NonNull Call<T> call, @NonNull Throwable t) {
                onMainThread(() -> handleFailure(call, t));
            }
        });
    }

    private void handleResponse(Call<T> call, Response<T> response) {
        if (mCanceled) {
            return;
        }
        if (response.isSuccessful()) {
            deliverResponse(response.body());
        } else if (response.code() >= 500 && scheduleRetry()) {
            logger.warning(describe(call) + " got " + response.code() + ", retry " + mRetriesDone);
        } else {
            deliverError(call, parseError(call, response));
        }
    }

    private void handleFailure(Call<T> call, Throwable t) {
        if (mCanceled || call.isCanceled()) {
            return;
        }
        if (t instanceof IOException && scheduleRetry()) {
            logger.warning(describe(call) + " failed (" + t.getMessage() + "), retry " + mRetriesDone);
            return;
        }
        deliverError(call, t instanceof APIError ? (APIError) t : new APIError(t));
    }

    private boolean scheduleRetry() {
        RetryPolicy policy = mRetryPolicy;
        if (policy == null || !policy.shouldRetry(mRetriesDone)) {
            return false;
        }
        long delay = policy.getDelayInMillis(mRetriesDone);
        mRetriesDone++;
        sMainHandler.postDelayed(mRetryRunnable, delay);
        return true;
    }

    private void deliverResponse(T body) {
        NetworkResponseMiddleware middleware = NetworkModule.getResponseMiddleware();
        if (middleware != null) {
            middleware.onResponse(this, body);
        }
        if (mResponseListener != null) {
            mResponseListener.onResponse(body);
        }
    }

    private void deliverError(Call<T> call, APIError error) {
        // Errors reach the listeners only once no retry follows.
        error.setFinishedRetries(true);
        if (mFailureInvestigation != null) {
            logger.warning(describe(call) + " failed: " + error.getClass().getSimpleName() + ": " + error.getMessage()
                    + ", sent from " + mFailureInvestigation);
        } else {
            logger.warning(describe(call) + " failed: " + error.getClass().getSimpleName() + ": " + error.getMessage());
        }
        NetworkResponseMiddleware middleware = NetworkModule.getResponseMiddleware();
        if (middleware != null) {
            middleware.onError(this, error);
        }
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(error);
        }
    }

    private String describe(Call<T> call) {
        return getClass().getSimpleName() + " " + call.request().url().encodedPath();
    }

    private static void onMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sMainHandler.post(runnable);
        }
    }
}
