/*
 * Holds one agreement description text fragment with its font type, mapped from JSON.
 */
package via.rider.frontend.entity.rider.configurations

import com.fasterxml.jackson.annotation.JsonProperty

data class AgreementDescription(
    @JsonProperty("value")
    val value: String?,
    @JsonProperty("font_type")
    val fontType: String?
)
