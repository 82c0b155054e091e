/*
 * Holds the server's answer to a ride proposal request, which Jackson builds from JSON through the
 * annotated constructor by mapping each snake_case key to one field. Every field except the
 * expense code details is final and is set only in that constructor. Those details arrive
 * afterwards through the annotated setter. The annotated getters expose each value under the same
 * key it was read from, so serializing writes the same names that were parsed.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.ride.ExpenseCodeDetails;
import via.rider.frontend.entity.ride.ExpenseCodeType;
import via.rider.frontend.entity.ride.ProposalContainer;
import via.rider.frontend.entity.ride.RideProposal;
import via.rider.frontend.entity.ride.RideScheduleInfo;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.ride.recurring.FrequencyHeader;
import via.rider.infra.frontend.response.BaseResponse;

public class ProposalResponse extends BaseResponse {
    /**
     * Null when request_id is absent, as with every reference-typed constructor argument under
     * Jackson's default handling of missing keys.
     */
    private final String mRequestId;
    private final RideProposal mProposal;
    /**
     * Filled from its own key, independently of mProposal, so the single proposal, the list, both
     * or neither may be present.
     */
    private final List<ProposalContainer> mProposals;
    private final List<RideScheduleInfo> mUnavailableProviders;
    private final String mCurrencyCode;
    private final String mHeaderText;
    private final String mCostDisclaimer;
    private final FrequencyHeader mFrequencyHeader;
    /**
     * A primitive, so an absent zoom_time_in_seconds key yields 0 under Jackson's default settings
     * rather than null, and a caller cannot tell absent from zero.
     */
    private final int mZoomTimeInSeconds;
    private final RideSupplier mRideSupplier;
    private final ExpenseCodeType mExpenseCodeType;
    /**
     * The only non-final field: it is not a constructor parameter, so Jackson sets it through
     * setExpenseCodeDetails after construction, and it stays null when the key is absent.
     */
    private ExpenseCodeDetails mExpenseCodeDetails;

    @JsonCreator
    public ProposalResponse(@JsonProperty("uuid") String uuid,
                            @JsonProperty("request_id") String requestId,
                            @JsonProperty("proposal") RideProposal proposal,
                            @JsonProperty("proposals") List<ProposalContainer> proposals,
                            @JsonProperty("unavailable_providers") List<RideScheduleInfo> unavailableProviders,
                            @JsonProperty("currency_code") String currencyCode,
                            @JsonProperty("header_text") String headerText,
                            @JsonProperty("cost_disclaimer") String costDisclaimer,
                            @JsonProperty("frequency_header") FrequencyHeader frequencyHeader,
                            @JsonProperty("zoom_time_in_seconds") int zoomTimeInSeconds,
                            @JsonProperty("ride_supplier") RideSupplier rideSupplier,
                            @JsonProperty("expense_code_type") ExpenseCodeType expenseCodeType) {
        // The uuid is handed to BaseResponse rather than kept in this class.
        super(uuid);
        mRequestId = requestId;
        mProposal = proposal;
        // The list is stored as given, not copied, so changes made through getProposals also
        // change this response.
        mProposals = proposals;
        mUnavailableProviders = unavailableProviders;
        mCurrencyCode = currencyCode;
        mHeaderText = headerText;
        mCostDisclaimer = costDisclaimer;
        mFrequencyHeader = frequencyHeader;
        mZoomTimeInSeconds = zoomTimeInSeconds;
        mRideSupplier = rideSupplier;
        mExpenseCodeType = expenseCodeType;
    }

    @JsonProperty("request_id")
    public String getRequestId() {
        return mRequestId;
    }

    @JsonProperty("proposal")
    public RideProposal getProposal() {
        return mProposal;
    }

    @JsonProperty("proposals")
    public List<ProposalContainer> getProposals() {
        return mProposals;
    }

    @JsonProperty("unavailable_providers")
    public List<RideScheduleInfo> getUnavailableProviders() {
        return mUnavailableProviders;
    }

    @JsonProperty("currency_code")
    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    @JsonProperty("header_text")
    public String getHeaderText() {
        return mHeaderText;
    }

    @JsonProperty("cost_disclaimer")
    public String getCostDisclaimer() {
        return mCostDisclaimer;
    }

    @JsonProperty("frequency_header")
    public FrequencyHeader getFrequencyHeader() {
        return mFrequencyHeader;
    }

    @JsonProperty("zoom_time_in_seconds")
    public int getZoomTimeInSeconds() {
        return mZoomTimeInSeconds;
    }

    @JsonProperty("ride_supplier")
    public RideSupplier getRideSupplier() {
        return mRideSupplier;
    }

    @JsonProperty("expense_code_type")
    public ExpenseCodeType getExpenseCodeType() {
        return mExpenseCodeType;
    }

    @JsonProperty("expense_code_details")
    public ExpenseCodeDetails getExpenseCodeDetails() {
        return mExpenseCodeDetails;
    }

    /**
     * Uses the same expense_code_details key as the getter, so Jackson reads and writes one name.
     * Callers may also replace the details after parsing, because the field is mutable.
     */
    @JsonProperty("expense_code_details")
    public void setExpenseCodeDetails(ExpenseCodeDetails expenseCodeDetails) {
        mExpenseCodeDetails = expenseCodeDetails;
    }
}
