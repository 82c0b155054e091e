/*
 * Request body for buying tickets: nonce details for payment and a tickets map travel with the
 * shared auth, city and client fields.
 */
package via.rider.frontend.request.tickets.body

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

import via.rider.frontend.entity.auth.AuthCredentials
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.payment.NonceDetails
import via.rider.frontend.request.body.AuthClientBody

/**
 * Both own fields are nullable and keyed nonce_details and tickets for reading and writing, so a
 * body read from JSON may lack either, while PurchaseTicketsRequest always supplies a map.
 */
class PurchaseTicketsBody @JsonCreator constructor(@param:JsonProperty("whos_asking") whoAmI: AuthCredentials?,
                                                   @param:JsonProperty("city_id") cityId: Long?,
                                                   @param:JsonProperty("client_details") clientDetails: ClientInfo?,
                                                   @param:JsonProperty("nonce_details") @get:JsonProperty("nonce_details") val nonceDetails: NonceDetails?,
                                                   @param:JsonProperty("tickets") @get:JsonProperty("tickets") val tickets: Map<String?, Int?>?) : AuthClientBody(whoAmI, cityId, clientDetails)
