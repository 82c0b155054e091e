/*
 * Request body for fetching tickets, holding an optional rider id beside the shared auth and
 * client fields.
 */
package via.rider.frontend.request.tickets.body

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

import via.rider.frontend.entity.auth.AuthCredentials
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.body.AuthClientBody

/**
 * Jackson reads rider_id through the constructor and writes it through the getter, so both
 * directions share one key.
 */
class GetTicketsBody @JsonCreator constructor(@param:JsonProperty("whos_asking") whoAmI: AuthCredentials?,
                                              @param:JsonProperty("city_id") cityId: Long?,
                                              @param:JsonProperty("client_details") clientDetails: ClientInfo?,
                                              @param:JsonProperty("rider_id") @get:JsonProperty("rider_id") val riderId: Long?) : AuthClientBody(whoAmI, cityId, clientDetails)
