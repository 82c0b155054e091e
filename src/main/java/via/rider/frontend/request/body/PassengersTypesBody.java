/*
 * Adds no fields of its own. It only forwards the identity, city id and client details to
 * AuthClientBody, which gives this request a type and a Jackson constructor under its own name.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class PassengersTypesBody extends AuthClientBody {

    @JsonCreator
    public PassengersTypesBody(@JsonProperty("whos_asking") AuthCredentials whosAsking,
                               @JsonProperty("city_id") Long cityId,
                               @JsonProperty("client_details") ClientInfo clientDetails) {
        super(whosAsking, cityId, clientDetails);
    }
}
