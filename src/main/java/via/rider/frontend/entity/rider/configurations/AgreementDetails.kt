/*
 * Describes one agreement read from JSON: id, title, link URL and the description fragments under
 * the "description" key. Kotlin callers omitting required get true.
 */
package via.rider.frontend.entity.rider.configurations

import com.fasterxml.jackson.annotation.JsonProperty

data class AgreementDetails(
    @JsonProperty("id")
    val id: String?,
    @JsonProperty("title")
    val title: String?,
    @JsonProperty("required")
    val required: Boolean? = true,
    @JsonProperty("url")
    val url: String?,
    @JsonProperty("description")
    val agreementDescriptionList: List<AgreementDescription>?
)
