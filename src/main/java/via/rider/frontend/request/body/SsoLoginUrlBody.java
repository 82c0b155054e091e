/*
 * Request body asking for a single sign-on login URL. The common credentials, city and client
 * details are handed to AuthClientBody, and the integration name is added as a plain string under
 * "integration_name".
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class SsoLoginUrlBody extends AuthClientBody {
    private final String mIntegrationName;

    @JsonCreator
    public SsoLoginUrlBody(@JsonProperty("whos_asking") AuthCredentials whosAsking,
                           @JsonProperty("city_id") Long cityId,
                           @JsonProperty("client_details") ClientInfo clientDetails,
                           @JsonProperty("integration_name") String integrationName) {
        super(whosAsking, cityId, clientDetails);
        // Stored as given; no check for a null or empty name is made here.
        mIntegrationName = integrationName;
    }

    @JsonProperty("integration_name")
    public String getIntegrationName() {
        return mIntegrationName;
    }
}
