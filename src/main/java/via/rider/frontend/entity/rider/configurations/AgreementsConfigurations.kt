/*
 * Agreements payload from JSON: the list of agreements plus an error message under
 * "error_message".
 */
package via.rider.frontend.entity.rider.configurations

import com.fasterxml.jackson.annotation.JsonProperty

data class AgreementsConfigurations(
    @JsonProperty("error_message")
    val error: String?,
    @JsonProperty("agreements")
    val agreementsList: List<AgreementDetails>?
)
