package via.rider.frontend.entity.rider.ticket

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * A ticket the rider holds, shown as the image at url.
 */
class Ticket @JsonCreator constructor(
    @JvmField @param:JsonProperty("url") @field:JsonProperty("url") val url: String?
) : Serializable
