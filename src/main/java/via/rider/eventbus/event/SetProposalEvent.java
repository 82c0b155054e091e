/*
 * Bundles what the main panel needs to show one proposal: its id, supplier and type, the cost,
 * time and label texts, three booking headers, the button text and two flags. Each value is set
 * once in the constructor and read back unchanged, so the event is a fixed snapshot of the
 * proposal when posted.
 */
package via.rider.eventbus.event;

import via.rider.frontend.entity.ride.ProposalType;
import via.rider.frontend.entity.ride.RideSupplier;

/**
 * The proposal to show in the main panel.
 */
public class SetProposalEvent {

    /**
     * proposalId is a boxed Long and may be null; a consumer that unboxes it must handle that.
     */
    private final Long proposalId;
    private final RideSupplier rideSupplier;
    private final ProposalType proposalType;
    /**
     * Cost and time are kept as Strings, not numbers, so this event neither formats nor parses
     * them.
     */
    private final String cost;
    private final String timeLabel;
    private final String label;
    /**
     * Its getter is named shouldShowWaitForResponseMessage, unlike informed, which uses
     * isInformed.
     */
    private final boolean showWaitForResponseMessage;
    private final String bookingPickupHeader;
    private final String bookingEtaHeader;
    private final String bookingCostHeader;
    private final boolean informed;
    private final String callToActionButtonText;
    /**
     * proposalTypeName is kept next to proposalType, and nothing here ties the two together, so
     * the poster must keep them consistent.
     */
    private final String proposalTypeName;

    /**
     * Thirteen arguments, with several Strings in a row. Callers must pass them in exactly this
     * order, because swapping two of the same type compiles but shows the wrong text.
     */
    public SetProposalEvent(Long proposalId, RideSupplier rideSupplier, ProposalType proposalType, String cost, String timeLabel, String label, boolean showWaitForResponseMessage, String bookingPickupHeader, String bookingEtaHeader, String bookingCostHeader, boolean informed, String callToActionButtonText, String proposalTypeName) {
        this.proposalId = proposalId;
        this.rideSupplier = rideSupplier;
        this.proposalType = proposalType;
        this.cost = cost;
        this.timeLabel = timeLabel;
        this.label = label;
        this.showWaitForResponseMessage = showWaitForResponseMessage;
        this.bookingPickupHeader = bookingPickupHeader;
        this.bookingEtaHeader = bookingEtaHeader;
        this.bookingCostHeader = bookingCostHeader;
        this.informed = informed;
        this.callToActionButtonText = callToActionButtonText;
        this.proposalTypeName = proposalTypeName;
    }

    public Long getProposalId() {
        return proposalId;
    }

    public RideSupplier getRideSupplier() {
        return rideSupplier;
    }

    public ProposalType getProposalType() {
        return proposalType;
    }

    public String getCost() {
        return cost;
    }

    public String getTimeLabel() {
        return timeLabel;
    }

    public String getLabel() {
        return label;
    }

    public boolean shouldShowWaitForResponseMessage() {
        return showWaitForResponseMessage;
    }

    public String getBookingPickupHeader() {
        return bookingPickupHeader;
    }

    public String getBookingEtaHeader() {
        return bookingEtaHeader;
    }

    public String getBookingCostHeader() {
        return bookingCostHeader;
    }

    public boolean isInformed() {
        return informed;
    }

    public String getCallToActionButtonText() {
        return callToActionButtonText;
    }

    public String getProposalTypeName() {
        return proposalTypeName;
    }
}
