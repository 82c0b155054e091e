package via.rider.frontend.entity.rider.concessions

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A concession as the settings screen lists it: its texts, icons, whether it can be changed, and
 * the fields the rider fills in to hold it. enabledIcon and disabledIcon are drawables the client
 * sets for rows it adds itself.
 */
class ConcessionSetting @JsonCreator constructor(
    @JsonProperty("id") id: String?,
    @JsonProperty("name") name: String?,
    @param:JsonProperty("description") @get:JsonProperty("description") val description: String?,
    @JsonProperty("is_enabled") isEnabled: Boolean?,
    @param:JsonProperty("is_active") @get:JsonProperty("is_active") val isActive: Boolean?,
    @param:JsonProperty("active_icon") @get:JsonProperty("active_icon") val activeIcon: String?,
    @param:JsonProperty("inactive_icon") @get:JsonProperty("inactive_icon") val inactiveIcon: String?,
    @param:JsonProperty("config") @get:JsonProperty("config") val config: Map<String, String>?,
    @param:JsonProperty("fields") @get:JsonProperty("fields") val fields: List<ConcessionField>?
) : Concession(id, name, isEnabled) {

    @get:JsonIgnore
    var enabledIcon: Int? = null

    @get:JsonIgnore
    var disabledIcon: Int? = null
}
