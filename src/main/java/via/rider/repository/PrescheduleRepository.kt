/*
 * Sends the two prescheduling requests, for timeslots and for timeslot methods, and passes each
 * result or error straight through to the caller's listeners. After sending, each method records
 * its request in ProposalsRepository.sSentRequests. Both use the ValidatePrescheduledRideRequest
 * class as the key, so whichever request was sent last is the one held there. refresh clears the
 * timeslots cached by PreschedulingTimeslotsRepository.
 */
package via.rider.repository

import via.rider.frontend.entity.auth.AuthCredentials
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.location.LatLng
import via.rider.frontend.request.GetPrescheduledTimeslotsMethodsRequest
import via.rider.frontend.request.GetPrescheduledTimeslotsRequest
import via.rider.frontend.request.ValidatePrescheduledRideRequest
import via.rider.frontend.request.body.GetPrescheduledTimeslotsMethodsReq
import via.rider.frontend.request.body.GetPrescheduledTimeslotsReq
import via.rider.frontend.response.PrescheduledTimeslotsMethodsResponse
import via.rider.frontend.response.PrescheduledTimeslotsResponse
import via.rider.frontend.request.RiderBaseRequest
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

class PrescheduleRepository {
    /**
     * The nullable credentials, city and client details are handed to the request unchecked, and
     * timeslotMethod is passed on as given, null included.
     */
    fun requestTimeslots(credentials: AuthCredentials?, cityId: Long?, clientDetails: ClientInfo?, originLatLng: LatLng, destinationLatLng: LatLng, timeslotMethod: String?, listener: ResponseListener<PrescheduledTimeslotsResponse>, errorListener: ErrorListener) {
        val timeslotsRequest: RiderBaseRequest<PrescheduledTimeslotsResponse, GetPrescheduledTimeslotsReq> = GetPrescheduledTimeslotsRequest(credentials, cityId, clientDetails, originLatLng, destinationLatLng, timeslotMethod,
                object : ResponseListener<PrescheduledTimeslotsResponse> {
                    override fun onResponse(response: PrescheduledTimeslotsResponse) {
                        listener.onResponse(response)
                    }
                }, object : ErrorListener {
            override fun onErrorResponse(error: APIError) {
                errorListener.onErrorResponse(error)
            }
        })
        // Recorded only after send() is called; the key is shared with requestTimeslotsMethods, so
        // this replaces whatever that method stored.
        timeslotsRequest.send()
        ProposalsRepository.sSentRequests[ValidatePrescheduledRideRequest::class.java] = timeslotsRequest
    }

    /**
     * Same flow as requestTimeslots without a timeslotMethod argument; its listener receives a
     * PrescheduledTimeslotsMethodsResponse.
     */
    fun requestTimeslotsMethods(credentials: AuthCredentials?, cityId: Long?, clientDetails: ClientInfo?, originLatLng: LatLng, destinationLatLng: LatLng, listener: ResponseListener<PrescheduledTimeslotsMethodsResponse>, errorListener: ErrorListener) {
        val timeslotsMethodsRequest: RiderBaseRequest<PrescheduledTimeslotsMethodsResponse, GetPrescheduledTimeslotsMethodsReq> = GetPrescheduledTimeslotsMethodsRequest(credentials, cityId, clientDetails, originLatLng, destinationLatLng,
                object : ResponseListener<PrescheduledTimeslotsMethodsResponse> {
                    override fun onResponse(response: PrescheduledTimeslotsMethodsResponse) {
                        listener.onResponse(response)
                    }
                }, object : ErrorListener {
            override fun onErrorResponse(error: APIError) {
                errorListener.onErrorResponse(error)
            }
        })
        timeslotsMethodsRequest.send()
        // Overwrites the entry stored by requestTimeslots under the same key.
        ProposalsRepository.sSentRequests[ValidatePrescheduledRideRequest::class.java] = timeslotsMethodsRequest
    }

    /**
     * Forgets the timeslots kept from earlier requests, so the next prescheduling asks the server
     * for them again.
     */
    fun refresh() {
        // When responseMap is null this does nothing; otherwise every cached entry is removed.
        PreschedulingTimeslotsRepository.getInstance().responseMap?.clear()
    }
}
