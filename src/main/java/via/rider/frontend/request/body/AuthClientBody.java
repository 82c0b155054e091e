/*
 * Holds three values fixed in the JSON creator and never changed; each subclass body passes them
 * through super and adds its own fields. Getters carry the same keys as the creator parameters, so
 * a body serializes and deserializes under the same names.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;

/**
 * Identity part of most request bodies: who is asking, the city the request is made for, and the client's details.
 */
public class AuthClientBody {
    private final AuthCredentials mWhosAsking;
    /**
     * May be null: AcceptProposalBody always passes null for it.
     */
    private final Long mCityId;
    private final ClientInfo mClientDetails;

    @JsonCreator
    public AuthClientBody(@JsonProperty("whos_asking") AuthCredentials whosAsking,
                          @JsonProperty("city_id") Long cityId,
                          @JsonProperty("client_details") ClientInfo clientDetails) {
        mWhosAsking = whosAsking;
        mCityId = cityId;
        mClientDetails = clientDetails;
    }

    @JsonProperty("whos_asking")
    public AuthCredentials getWhosAsking() {
        return mWhosAsking;
    }

    @JsonProperty("city_id")
    public Long getCityId() {
        return mCityId;
    }

    @JsonProperty("client_details")
    public ClientInfo getClientDetails() {
        return mClientDetails;
    }
}
