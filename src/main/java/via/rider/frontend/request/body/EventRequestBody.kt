/*
 * Describes one app event as a JSON body that Jackson can both read and write, adding an event
 * type and its action data to the caller's credentials, city and client details held by
 * AuthClientBody.
 */
package via.rider.frontend.request.body

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

import via.rider.frontend.entity.auth.AuthCredentials
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.AppEventActionData

/**
 * Only eventType and eventInfo are non-null, so a body can't be built without them; the first
 * three arguments pass straight to the parent.
 */
class EventRequestBody @JsonCreator constructor(@param:JsonProperty("whos_asking") whoAmI: AuthCredentials?,
                                                @param:JsonProperty("city_id") cityId: Long?,
                                                @param:JsonProperty("client_details") clientDetails: ClientInfo?,
                                                @param:JsonProperty("event_type") @get:JsonProperty("event_type") val eventType: String,
                                                @param:JsonProperty("event_info") @get:JsonProperty("event_info") val eventInfo: AppEventActionData) : AuthClientBody(whoAmI, cityId, clientDetails)
