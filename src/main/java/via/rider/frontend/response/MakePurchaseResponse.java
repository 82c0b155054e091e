/*
 * Holds the result of a purchase: a RiderAccount from the account key and a PurchaseMessage from
 * new_message. Jackson sets both once through the annotated constructor, and the getters write
 * them back under the same keys.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.purchase.PurchaseMessage;
import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.infra.frontend.response.BaseResponse;

public class MakePurchaseResponse extends BaseResponse {
    private final RiderAccount mAccount;
    private final PurchaseMessage mNewMessage;

    @JsonCreator
    public MakePurchaseResponse(@JsonProperty("uuid") String uuid,
                                @JsonProperty("account") RiderAccount account,
                                @JsonProperty("new_message") PurchaseMessage newMessage) {
        super(uuid);
        mAccount = account;
        mNewMessage = newMessage;
    }

    @JsonProperty("account")
    public RiderAccount getAccount() {
        return mAccount;
    }

    /**
     * Null when the reply carries no new_message key.
     */
    @JsonProperty("new_message")
    public PurchaseMessage getNewMessage() {
        return mNewMessage;
    }
}
