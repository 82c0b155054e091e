package via.rider.infra.frontend.repository.core;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * A value that comes from one network request, offered as LiveData of {@link Resource}. The
 * request is sent when the LiveData first gets an active observer: LOADING is posted, then
 * SUCCESS with the response or ERROR with the error. The request's own listeners, if it has any,
 * are still called.
 * <p>
 * If the LiveData goes inactive while the request is in flight, the request is cancelled (unless
 * {@link #getCancelWhenInactive()} says not to) and sent again when an observer comes back.
 */
public abstract class NetworkBoundResource<T> {

    private final ResultLiveData result = new ResultLiveData();

    protected abstract NetworkResourceBinder<T> getNetworkBinder();

    /**
     * Whether an unfinished request is cancelled when nobody observes the LiveData any more.
     */
    protected boolean getCancelWhenInactive() {
        return true;
    }

    public LiveData<Resource<T>> asLiveData() {
        return result;
    }

    private class ResultLiveData extends MutableLiveData<Resource<T>> {

        private BaseRequest<T, ?> request;
        private boolean finished;

        @Override
        protected void onActive() {
            super.onActive();
            if (request == null && !finished) {
                fetch();
            }
        }

        @Override
        protected void onInactive() {
            super.onInactive();
            if (request != null && !finished && getCancelWhenInactive()) {
                request.cancel();
                request = null;
            }
        }

        private void fetch() {
            BaseRequest<T, ?> newRequest = getNetworkBinder().createCall();
            request = newRequest;
            final ResponseListener<T> responseListener = newRequest.getResponseListener();
            final ErrorListener errorListener = newRequest.getErrorListener();
            newRequest.setResponseListener(response -> {
                finished = true;
                request = null;
                setValue(Resource.success(response));
                if (responseListener != null) {
                    responseListener.onResponse(response);
                }
            });
            newRequest.setErrorListener((APIError error) -> {
                finished = true;
                request = null;
                Resource<T> current = getValue();
                setValue(Resource.error(error, current != null ? current.getData() : null));
                if (errorListener != null) {
                    errorListener.onErrorResponse(error);
                }
            });
            setValue(Resource.loading(null));
            newRequest.send();
        }
    }
}
