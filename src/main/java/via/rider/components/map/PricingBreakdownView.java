package via.rider.components.map;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import hannover.rider.R;
import via.rider.frontend.entity.ride.PricingBreakdown;
import via.rider.frontend.entity.ride.ProposalContainer;
import via.rider.frontend.entity.ride.RideInfo;
import via.rider.frontend.entity.ride.RouteViewModel;
import via.rider.repository.PricingBreakdownRepository;

/**
 * The price of one proposal, shown in the proposal drawer in place of the list: the proposal's
 * name, one row for the passengers and one for the cost, an optional booking-confirmation note,
 * and a button back to the proposals.
 */
public class PricingBreakdownView extends LinearLayout {

    private View contentLayout;
    private TextView titleText;
    private LinearLayout rowsContainer;
    private TextView bookingConfirmationText;
    private View goToProposalsButton;

    public PricingBreakdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_pricing_breakdown, this);
        contentLayout = findViewById(R.id.llPricingBreakdownContent);
        titleText = findViewById(R.id.tvPricingBreakdownTitle);
        rowsContainer = findViewById(R.id.rvPriceBreakdown);
        bookingConfirmationText = findViewById(R.id.tvPricingBreakdownBookingConfirmation);
        goToProposalsButton = findViewById(R.id.btnPricingBreakdownGoToProposals);
    }

    /**
     * The breakdown's content (title, rows and note) without the button back to the proposals.
     */
    public View getPricingBreakdownContentLayout() {
        return contentLayout;
    }

    public void setGoToProposalsButtonClickListener(@Nullable OnClickListener listener) {
        goToProposalsButton.setOnClickListener(listener);
    }

    /**
     * Shows the breakdown for the passenger count the last shown proposal stored.
     */
    public void setBreakdown(PricingBreakdown pricingBreakdown, ProposalContainer proposal, RouteViewModel routeViewModel,
                             boolean showBookingConfirmation) {
        setPricingBreakdown(pricingBreakdown, proposal, routeViewModel, showBookingConfirmation,
                new PricingBreakdownRepository(getContext()).getPassengersCount());
    }

    /**
     * The breakdown and route are kept as the server sent them; the rows come from the proposal's
     * ride info.
     */
    public void setPricingBreakdown(PricingBreakdown pricingBreakdown, ProposalContainer proposal, RouteViewModel routeViewModel,
                                    boolean showBookingConfirmation, int passengersCount) {
        RideInfo rideInfo = proposal != null && proposal.getProposal() != null ? proposal.getProposal().getRideInfo() : null;

        String title = null;
        if (proposal != null) {
            title = !TextUtils.isEmpty(proposal.getRideCategoryLabel()) ? proposal.getRideCategoryLabel()
                    : proposal.getRideSupplier() != null ? getContext().getString(proposal.getRideSupplier().getTextId()) : null;
        }
        titleText.setText(title);
        titleText.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);

        rowsContainer.removeAllViews();
        addRow(getContext().getString(R.string.pricing_breakdown_passengers), String.valueOf(passengersCount));
        if (rideInfo != null && !TextUtils.isEmpty(rideInfo.getRideCostAsString())) {
            String costHeader = !TextUtils.isEmpty(rideInfo.getBookingCostHeader()) ? rideInfo.getBookingCostHeader()
                    : getContext().getString(R.string.pricing_breakdown_total);
            addRow(costHeader, rideInfo.getRideCostAsString());
        }

        bookingConfirmationText.setVisibility(showBookingConfirmation ? VISIBLE : GONE);
    }

    private void addRow(String label, String value) {
        View row = LayoutInflater.from(getContext()).inflate(R.layout.item_pricing_breakdown_row, rowsContainer, false);
        ((TextView) row.findViewById(R.id.tvPricingRowLabel)).setText(label);
        ((TextView) row.findViewById(R.id.tvPricingRowValue)).setText(value);
        rowsContainer.addView(row);
    }
}
