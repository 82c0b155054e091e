/*
 * Requests configuration for a list of settings types, with caller, city and client details passed
 * to AuthClientBody. Jackson reads the list by key and writes it back through the getter.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class ConfigurationBody extends AuthClientBody {
    private final List<String> mSettingsTypes;

    @JsonCreator
    public ConfigurationBody(@JsonProperty("whos_asking") AuthCredentials whosAsking,
                             @JsonProperty("client_details") ClientInfo clientDetails,
                             @JsonProperty("city_id") Long cityId,
                             @JsonProperty("settings_types") List<String> settingsTypes) {
        super(whosAsking, cityId, clientDetails);
        // The list reference is stored as given. Null and empty lists both pass through unchanged.
        mSettingsTypes = settingsTypes;
    }

    @JsonProperty("settings_types")
    public List<String> getSettingsTypes() {
        return mSettingsTypes;
    }
}
