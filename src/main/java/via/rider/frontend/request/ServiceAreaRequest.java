/*
 * Sends a caller-built ServiceAreaReq to getServiceArea; the class is abstract even though it
 * declares no abstract method, so it can only be used through a subclass, which may be anonymous.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.request.body.ServiceAreaReq;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Request service area information from the API.
 */
public abstract class ServiceAreaRequest extends RiderBaseRequest<ServiceAreaResponse, ServiceAreaReq> {

    /**
     * Although public, this constructor runs only through a subclass's super call.
     */
    public ServiceAreaRequest(ServiceAreaReq serviceAreaReq, ResponseListener<ServiceAreaResponse> serviceAreaResponseListener,
                              ErrorListener errorListener) {
        super(serviceAreaReq, serviceAreaResponseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<ServiceAreaResponse> getCall() {
        return getViaApi().getServiceArea(getRequestBody());
    }
}
