/*
 * Immutable holder that Jackson builds through the @JsonCreator constructor from the keys id,
 * account_type and auth_token. The annotated getters write the same keys, so an instance turns
 * back into the same JSON. Fields are boxed types, so a missing key leaves the matching value
 * null.
 */
package via.rider.frontend.entity.auth;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The rider's identity sent as whos_asking with each request: account id, account type and the session token.
 */
public class AuthCredentials implements Serializable {
    private final Long mId;
    private final String mAccountType;
    private final String mAuthToken;

    /**
     * A key missing from the JSON is passed to the constructor as null.
     */
    @JsonCreator
    public AuthCredentials(@JsonProperty("id") Long id,
                           @JsonProperty("account_type") String accountType,
                           @JsonProperty("auth_token") String authToken) {
        mId = id;
        mAccountType = accountType;
        mAuthToken = authToken;
    }

    @JsonProperty("id")
    public Long getId() {
        return mId;
    }

    @JsonProperty("account_type")
    public String getAccountType() {
        return mAccountType;
    }

    @JsonProperty("auth_token")
    public String getAuthToken() {
        return mAuthToken;
    }
}
