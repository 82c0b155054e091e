/*
 * Holds the state of the proposal step: the proposal, accept and price-breakdown responses, an API
 * error, payment nonce details, expense code entry, deeplink, rebook flag and timer and map flags.
 * Map location, addresses, markers, map paddings, passenger count, alert dialog and payment view
 * are not stored here; each such accessor reads or writes a shared CorePayload. A CorePayload must
 * be supplied through the constructor or setCorePayload before any of those accessors run, or they
 * throw NullPointerException. Most setters return this so calls can be chained. dispose clears the
 * one-shot dialog and payment view and resets the map-move and proposal-timer flags.
 */
package via.rider.statemachine.payload;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Map;

import alert.dialog.payload.AlertDialogPayload;
import via.smvvm.payload.IPayloadWithAlertDialog;

import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.payment.NonceDetails;
import via.rider.frontend.entity.ride.ProposalContainer;
import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.frontend.response.PriceBreakdownResponse;
import via.rider.frontend.response.ProposalResponse;
import via.rider.callbacks.CorePayloadProvider;
import via.rider.callbacks.PaymentViewPayloadProvider;
import via.rider.model.AddressEntity;
import via.rider.model.BookingFlowStepsLoaderMode;
import via.rider.model.MarkerType;
import via.rider.model.ProposalDeeplink;
import via.rider.model.ProposalZoomType;
import via.smvvm.dimensions.DimensionType;
import via.statemachine.interfaces.IPayloadWithDisposableProperties;

public class ProposalStatePayload implements Cloneable, IPayloadWithAlertDialog, PaymentViewPayloadProvider, CorePayloadProvider, IPayloadWithDisposableProperties {
    /**
     * Shared core state that every delegating accessor goes through; it stays null after the
     * no-argument constructor.
     */
    private CorePayload mCorePayload;
    /**
     * Boxed so it has three values: null means no choice has been made yet, which is different
     * from false. Callers must check for null before unboxing it.
     */
    private Boolean mIsStartProposalTimer = null;
    private boolean mIsStartZoomChangeTimer;
    private ProposalContainer mSelectedProposalContainer;
    private ProposalResponse mProposalResponse;
    private Exception mApiError;
    private AcceptProposalResponse mAcceptProposalResponse;
    private PriceBreakdownResponse mPriceBreakdownResponse;
    private boolean mPendingMapMove;
    private ProposalDeeplink mProposalDeeplink;
    private boolean mIsRebook = false;
    private NonceDetails mNonceDetails;
    private ExpenseCodeEntryPayload mExpenseCodeEntryPayload;
    /**
     * Starts as ORIGIN_DESTINATION until setProposalZoomType replaces it.
     */
    private ProposalZoomType mProposalZoomType = ProposalZoomType.ORIGIN_DESTINATION;
    private Long mStationArrivalTimestamp = null;
    /**
     * Starts as NONE and is changed only through its void setter.
     */
    private BookingFlowStepsLoaderMode mBookingFlowStepsLoaderMode = BookingFlowStepsLoaderMode.NONE;
    private boolean mProposalExpired;

    /**
     * Leaves mCorePayload null, so getters such as getOriginAddress throw until setCorePayload is
     * called. dispose is the one method that checks for null.
     */
    public ProposalStatePayload() {
    }

    /**
     * Keeps the given reference rather than a copy, so later changes to the core are seen here and
     * by any other holder of it.
     */
    public ProposalStatePayload(CorePayload corePayload) {
        mCorePayload = corePayload;
    }

    /**
     * Copies field by field, and each field gets the same reference, not a duplicate. Both
     * payloads then share one CorePayload. For example, calling setMarker on the copy also changes
     * the markers the original returns from getMarkers.
     */
    public ProposalStatePayload(ProposalStatePayload proposalStatePayload) {
        mCorePayload = proposalStatePayload.getCorePayload();
        mIsStartProposalTimer = proposalStatePayload.mIsStartProposalTimer;
        mIsStartZoomChangeTimer = proposalStatePayload.mIsStartZoomChangeTimer;
        mSelectedProposalContainer = proposalStatePayload.mSelectedProposalContainer;
        mProposalResponse = proposalStatePayload.mProposalResponse;
        mApiError = proposalStatePayload.mApiError;
        mAcceptProposalResponse = proposalStatePayload.mAcceptProposalResponse;
        mPriceBreakdownResponse = proposalStatePayload.mPriceBreakdownResponse;
        mPendingMapMove = proposalStatePayload.mPendingMapMove;
        mProposalDeeplink = proposalStatePayload.mProposalDeeplink;
        mIsRebook = proposalStatePayload.mIsRebook;
        mNonceDetails = proposalStatePayload.mNonceDetails;
        mExpenseCodeEntryPayload = proposalStatePayload.mExpenseCodeEntryPayload;
        mProposalZoomType = proposalStatePayload.mProposalZoomType;
        mStationArrivalTimestamp = proposalStatePayload.mStationArrivalTimestamp;
    }

    /**
     * Clears the markers on the shared core and returns this, so it can start a chain such as
     * clearMarkers().setMarker(...).
     */
    public ProposalStatePayload clearMarkers() {
        mCorePayload.clearMarkers();
        return this;
    }

    @Override
    public void dispose() {
        if (getCorePayload() != null) {
            getCorePayload().setAlertDialogPayload(null);
            getCorePayload().setPaymentViewPayload(null);
        }

        setPendingMapMove(false);
        setIsStartProposalTimer(false);
    }

    public AcceptProposalResponse getAcceptProposalResponse() {
        return mAcceptProposalResponse;
    }

    @Override
    @JsonIgnore
    public AlertDialogPayload getAlertDialogPayload() {
        return mCorePayload.getAlertDialogPayload();
    }

    public Exception getApiError() {
        return mApiError;
    }

    public BookingFlowStepsLoaderMode getBookingFlowStepsLoaderMode() {
        return mBookingFlowStepsLoaderMode;
    }

    @Override
    public CorePayload getCorePayload() {
        return mCorePayload;
    }

    @JsonIgnore
    public LatLng getCurrentMapLocation() {
        return mCorePayload.getCurrentMapLocation();
    }

    @JsonIgnore
    public AddressEntity getDestinationAddress() {
        return mCorePayload.getDestinationAddress();
    }

    @JsonIgnore
    public LatLng getDestinationLatLng() {
        return mCorePayload.getDestinationLatLng();
    }

    public ExpenseCodeEntryPayload getExpenseCodeEntryPayload() {
        return mExpenseCodeEntryPayload;
    }

    @JsonIgnore
    public int getMapPadding(DimensionType dimensionType) {
        return mCorePayload.getMapPadding( dimensionType);
    }

    @JsonIgnore
    public MarkerOptions getMarker( MarkerType markerType) {
        return mCorePayload.getMarker( markerType);
    }

    @JsonIgnore
    public Map<MarkerType, MarkerOptions> getMarkers() {
        return mCorePayload.getMarkers();
    }

    public NonceDetails getNonceDetails() {
        return mNonceDetails;
    }

    @JsonIgnore
    public AddressEntity getOriginAddress() {
        return mCorePayload.getOriginAddress();
    }

    @JsonIgnore
    public LatLng getOriginLatLng() {
        return mCorePayload.getOriginLatLng();
    }

    @JsonIgnore
    public int getPassengersCount() {
        return mCorePayload.getPassengersCount();
    }

    @JsonIgnore
    @Override
    public PaymentViewPayload getPaymentViewPayload() {
        // Goes through getCorePayload() instead of the field, which gives the same object; it
        // still throws if no core is set.
        return getCorePayload().getPaymentViewPayload();
    }

    public PriceBreakdownResponse getPriceBreakdownResponse() {
        return mPriceBreakdownResponse;
    }

    public ProposalDeeplink getProposalDeeplink() {
        return mProposalDeeplink;
    }

    public ProposalResponse getProposalResponse() {
        return mProposalResponse;
    }

    public ProposalZoomType getProposalZoomType() { return mProposalZoomType; }

    public ProposalContainer getSelectedProposalContainer() {
        return mSelectedProposalContainer;
    }

    @Nullable
    public Long getStationArrivalTimestamp() {
        return mStationArrivalTimestamp;
    }

    public boolean isPendingMapMove() {
        return mPendingMapMove;
    }

    public boolean isProposalExpired() {
        return mProposalExpired;
    }

    public boolean isRebook() {
        return mIsRebook;
    }

    /**
     * Returns the boxed value, so the result may be null when no timer choice has been made.
     */
    public Boolean isStartProposalTimer() {
        return mIsStartProposalTimer;
    }

    public boolean isStartZoomChangeTimer() {
        return mIsStartZoomChangeTimer;
    }

    /**
     * Removes one marker type from the shared core and returns this for chaining.
     */
    public ProposalStatePayload removeMarker(MarkerType markerType) {
        mCorePayload.removeMarker( markerType);
        return this;
    }

    public ProposalStatePayload setAcceptProposalResponse(AcceptProposalResponse acceptProposalResponse) {
        mAcceptProposalResponse = acceptProposalResponse;
        return this;
    }

    @Override
    @JsonIgnore
    public void setAlertDialogPayload(AlertDialogPayload alertDialogPayload) {
        mCorePayload.setAlertDialogPayload(alertDialogPayload );
    }

    public ProposalStatePayload setApiError(Exception apiError) {
        mApiError = apiError;
        return this;
    }

    public void setBookingFlowStepsLoaderMode(BookingFlowStepsLoaderMode bookingFlowStepsLoaderMode) {
        mBookingFlowStepsLoaderMode = bookingFlowStepsLoaderMode;
    }

    /**
     * Replaces the shared core. Every later delegating call uses the new object, and the old one
     * is left as it was.
     */
    public ProposalStatePayload setCorePayload( CorePayload corePayload) {
        mCorePayload = corePayload;
        return this;
    }

    @JsonIgnore
    public ProposalStatePayload setCurrentMapLocation(LatLng currentMapLocation ) {
        mCorePayload.setCurrentMapLocation(currentMapLocation);
        return this;
    }

    @JsonIgnore
    public ProposalStatePayload setDestinationAddress(AddressEntity destinationAddress ) {
        mCorePayload.setDestinationAddress(destinationAddress);
        return this;
    }

    @JsonIgnore
    public ProposalStatePayload setDestinationLatLng(LatLng destinationLatLng) {
        mCorePayload.setDestinationLatLng(destinationLatLng);
        return this;
    }

    public ProposalStatePayload setExpenseCodeEntryPayload(ExpenseCodeEntryPayload expenseCodeEntryPayload) {
        mExpenseCodeEntryPayload = expenseCodeEntryPayload;
        return this;
    }

    public ProposalStatePayload setIsRebook(boolean isRebook) {
        mIsRebook = isRebook;
        return this;
    }

    /**
     * Takes a boxed value, so passing null puts the flag back into its undecided state.
     */
    public ProposalStatePayload setIsStartProposalTimer(Boolean isStartProposalTimer) {
        mIsStartProposalTimer = isStartProposalTimer;
        return this;
    }

    @JsonIgnore
    public ProposalStatePayload setMapPadding( DimensionType dimensionType, Integer mapPadding) {
        mCorePayload.setMapPadding( dimensionType, mapPadding );
        return this;
    }

    @JsonIgnore
    public ProposalStatePayload setMapPaddings( Map<DimensionType, Integer> mapPaddings ) {
        mCorePayload.setMapPaddings( mapPaddings);
        return this;
    }

    @JsonIgnore
    public ProposalStatePayload setMarker( MarkerType markerType, MarkerOptions markerOptions) {
        // Stores options under one marker type; the core decides what happens to an existing entry
        // for that type.
        mCorePayload.setMarker(markerType, markerOptions);
        return this;
    }

    public ProposalStatePayload setNonceDetails(NonceDetails nonceDetails) {
        mNonceDetails = nonceDetails;
        return this;
    }

    @JsonIgnore
    public ProposalStatePayload setOriginAddress(AddressEntity originAddress ) {
        mCorePayload.setOriginAddress(originAddress);
        return this;
    }

    @JsonIgnore
    public ProposalStatePayload setOriginLatLng(LatLng originLatLng) {
        mCorePayload.setOriginLatLng( originLatLng);
        return this;
    }

    /**
     * Written to the core, so every payload sharing that core sees the new count.
     */
    @JsonIgnore
    public ProposalStatePayload setPassengersCount(int passCount ) {
        mCorePayload.setPassengersCount( passCount);
        return this;
    }

    /**
     * dispose sets this back to false, so a map move that is still pending does not survive
     * disposal.
     */
    public ProposalStatePayload setPendingMapMove(boolean pendingMapMove) {
        mPendingMapMove = pendingMapMove;
        return this;
    }

    /**
     * Returns void, unlike most setters here, so it cannot take part in a chain.
     */
    public void setPriceBreakdownResponse(PriceBreakdownResponse priceBreakdownResponse) {
        mPriceBreakdownResponse = priceBreakdownResponse;
    }

    public ProposalStatePayload setProposalDeeplink(ProposalDeeplink proposalDeeplink) {
        mProposalDeeplink = proposalDeeplink;
        return this;
    }

    /**
     * Returns void and is not touched by dispose; the flag stays as set until it is called again.
     */
    public void setProposalExpired(boolean proposalExpired) {
        mProposalExpired = proposalExpired;
    }

    public ProposalStatePayload setProposalResponse( ProposalResponse proposalResponse) {
        mProposalResponse = proposalResponse;
        return this;
    }

    /**
     * Chainable; replaces the ORIGIN_DESTINATION default.
     */
    public ProposalStatePayload setProposalZoomType(ProposalZoomType proposalZoomType) {
        mProposalZoomType = proposalZoomType;
        return this;
    }

    public ProposalStatePayload setSelectedProposalContainer(ProposalContainer selectedProposalContainer) {
        mSelectedProposalContainer = selectedProposalContainer;
        return this;
    }

    public ProposalStatePayload setStartZoomChangeTimer(boolean startZoomChangeTimer) {
        mIsStartZoomChangeTimer = startZoomChangeTimer;
        return this;
    }

    /**
     * Takes null to clear the timestamp.
     */
    public void setStationArrivalTimestamp(@Nullable Long stationArrivalTimestamp) {
        mStationArrivalTimestamp = stationArrivalTimestamp;
    }

    @Override
    public String toString() {
        return "ProposalStatePayload{" +
                "mCorePayload=" + mCorePayload +
                ", mIsStartProposalTimer=" + mIsStartProposalTimer +
                ", mIsStartZoomChangeTimer=" + mIsStartZoomChangeTimer +
                ", mSelectedProposalContainer=" + mSelectedProposalContainer +
                ", mProposalResponse=" + mProposalResponse +
                ", mApiError=" + mApiError +
                ", mAcceptProposalResponse=" + mAcceptProposalResponse +
                ", mPriceBreakdownResponse=" + mPriceBreakdownResponse +
                ", mPendingMapMove=" + mPendingMapMove +
                ", mProposalDeeplink=" + mProposalDeeplink +
                ", mIsRebook=" + mIsRebook +
                ", mNonceDetails=" + mNonceDetails +
                ", mExpenseCodeEntryPayload=" + mExpenseCodeEntryPayload +
                ", mProposalZoomType=" + mProposalZoomType +
                ", mBookingFlowStepsLoaderMode=" + mBookingFlowStepsLoaderMode +
                ", mProposalExpired=" + mProposalExpired +
                '}';
    }

}
