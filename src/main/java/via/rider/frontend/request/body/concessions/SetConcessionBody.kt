/*
 * Request body that turns one concession on or off for a rider, with optional input fields, on top
 * of the shared auth and client fields.
 */
package via.rider.frontend.request.body.concessions

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

import via.rider.frontend.entity.auth.AuthCredentials
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.body.AuthClientBody

class SetConcessionBody @JsonCreator constructor(@param:JsonProperty("whos_asking") whoAmI: AuthCredentials?,
                                                 @param:JsonProperty("city_id") cityId: Long?,
                                                 @param:JsonProperty("client_details") clientDetails: ClientInfo?,
                                                 @param:JsonProperty("rider_id") @get:JsonProperty("rider_id") val riderId: Long?,
                                                 @param:JsonProperty("concession_id") @get:JsonProperty("concession_id") val concessionId: Int,
                                                 @param:JsonProperty("enable") @get:JsonProperty("enable") val enable: Boolean,
                                                 @param:JsonProperty("input_fields") @get:JsonProperty("input_fields") val inputFields: @JvmSuppressWildcards ArrayList<Map<String, String>>?) : AuthClientBody(whoAmI, cityId, clientDetails)
