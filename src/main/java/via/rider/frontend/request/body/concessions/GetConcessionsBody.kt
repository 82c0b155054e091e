/*
 * Request body for reading a rider's concessions: the shared auth and client fields plus an
 * optional rider id.
 */
package via.rider.frontend.request.body.concessions

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

import via.rider.frontend.entity.auth.AuthCredentials
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.body.AuthClientBody

/**
 * rider_id names both the constructor parameter and the getter, so the same key is used for
 * reading and writing; a null id is allowed.
 */
class GetConcessionsBody @JsonCreator constructor(@param:JsonProperty("whos_asking") whoAmI: AuthCredentials?,
                                                  @param:JsonProperty("city_id") cityId: Long?,
                                                  @param:JsonProperty("client_details") clientDetails: ClientInfo?,
                                                  @param:JsonProperty("rider_id") @get:JsonProperty("rider_id") val riderId: Long?) : AuthClientBody(whoAmI, cityId, clientDetails)
