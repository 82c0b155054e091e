/*
 * Request body that carries nothing beyond the common authenticated fields. All three constructor
 * arguments go straight to AuthClientBody, so any change to what this body holds belongs there.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class ServiceAreaReq extends AuthClientBody {

    @JsonCreator
    public ServiceAreaReq(@JsonProperty("whos_asking") AuthCredentials whosAsking,
                          @JsonProperty("client_details") ClientInfo clientDetails,
                          @JsonProperty("city_id") Long cityId) {
        super(whosAsking, cityId, clientDetails);
    }
}
