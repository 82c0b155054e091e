/*
 * Request body for accepting a proposal: the caller's credentials and client details go to
 * AuthClientBody, and this class adds the proposal id, client timestamp, ride supplier, payment
 * nonce and expense code and note. Every value is set once in the JSON creator and read back by a
 * getter annotated with the same key, so the object both serializes and deserializes under one set
 * of names.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.payment.NonceDetails;
import via.rider.frontend.entity.ride.RideSupplier;

public class AcceptProposalBody extends AuthClientBody {
    private final Long mClientTs;
    private final Long mProposalId;
    private final RideSupplier mRideSupplier;
    private final NonceDetails mNonceDetails;
    private final String mExpenseCode;
    private final String mExpenseNote;

    @JsonCreator
    public AcceptProposalBody(@JsonProperty("whos_asking") AuthCredentials whosAsking,
                              @JsonProperty("client_ts") Long clientTs,
                              @JsonProperty("proposal_id") Long proposalId,
                              @JsonProperty("ride_supplier") RideSupplier rideSupplier,
                              @JsonProperty("client_details") ClientInfo clientDetails,
                              @JsonProperty("nonce_details") NonceDetails nonceDetails,
                              @JsonProperty("expense_code") String expenseCode,
                              @JsonProperty("expense_note") String expenseNote) {
        // The creator has no city_id parameter, so the inherited city id is always null for this
        // body.
        super(whosAsking, null, clientDetails);
        mClientTs = clientTs;
        mProposalId = proposalId;
        mRideSupplier = rideSupplier;
        mNonceDetails = nonceDetails;
        mExpenseCode = expenseCode;
        mExpenseNote = expenseNote;
    }

    /**
     * Each getter repeats the key its creator parameter uses; renaming one side alone makes the
     * body read back under a different name than it was written.
     */
    @JsonProperty("client_ts")
    public Long getClientTs() {
        return mClientTs;
    }

    @JsonProperty("proposal_id")
    public Long getProposalId() {
        return mProposalId;
    }

    @JsonProperty("ride_supplier")
    public RideSupplier getRideSupplier() {
        return mRideSupplier;
    }

    @JsonProperty("nonce_details")
    public NonceDetails getNonceDetails() {
        return mNonceDetails;
    }

    @JsonProperty("expense_code")
    public String getExpenseCode() {
        return mExpenseCode;
    }

    @JsonProperty("expense_note")
    public String getExpenseNote() {
        return mExpenseNote;
    }
}
