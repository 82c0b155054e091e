package via.rider.frontend.request

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The event_info of an app event: the id of the announcement button the rider pressed, null when
 * the button carries no action data.
 */
class AppEventActionData @JsonCreator constructor(@param:JsonProperty("button_id") @get:JsonProperty("button_id") val buttonId: String?)
