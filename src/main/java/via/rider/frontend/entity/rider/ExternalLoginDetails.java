/*
 * Immutable set of three strings about an external login: the service name, the user id and the
 * partner id. Jackson fills them through the annotated constructor and writes them back under the
 * same keys. Each may be null when its key is missing, and nothing here checks them or relates one
 * to another.
 */
package via.rider.frontend.entity.rider;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class ExternalLoginDetails implements Serializable {
    private final String mAccountServiceName;
    private final String mExternalUserId;
    private final String mExternalPartnerId;

    @JsonCreator
    public ExternalLoginDetails(@JsonProperty("account_service_name") String accountServiceName,
                                @JsonProperty("external_user_id") String externalUserId,
                                @JsonProperty("external_partner_id") String externalPartnerId) {
        mAccountServiceName = accountServiceName;
        mExternalUserId = externalUserId;
        mExternalPartnerId = externalPartnerId;
    }

    @JsonProperty("account_service_name")
    public String getAccountServiceName() {
        return mAccountServiceName;
    }

    @JsonProperty("external_user_id")
    public String getExternalUserId() {
        return mExternalUserId;
    }

    @JsonProperty("external_partner_id")
    public String getExternalPartnerId() {
        return mExternalPartnerId;
    }
}
