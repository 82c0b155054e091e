/*
 * Builds a rider API request that reports an app event to the server. The constructor wraps
 * credentials, city, client info, the event type and its action data in an EventRequestBody for
 * RiderBaseRequest, along with the optional listeners. getCall passes that body to
 * viaApi.sendAppEvent.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.AuthCredentials
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.body.EventRequestBody
import via.rider.frontend.response.SendAppEventResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * Unlike the nullable context fields, eventType and eventInfo must be non-null.
 */
class SendAppEventRequest(
    whoAmI: AuthCredentials?, cityId: Long?, clientDetails: ClientInfo?,
    eventType: String, eventInfo: AppEventActionData,
    responseListener: ResponseListener<SendAppEventResponse>? = null, errorListener: ErrorListener? = null
) : RiderBaseRequest<SendAppEventResponse, EventRequestBody>(
    EventRequestBody(
        whoAmI, cityId, clientDetails, eventType, eventInfo
    ), responseListener, errorListener
) {
    /**
     * Only builds the Call; executing it happens elsewhere.
     */
    override fun getCall(): Call<SendAppEventResponse> {
        return viaApi.sendAppEvent(requestBody)
    }
}
