/*
 * Holds the map, address, marker, bottom-sheet and payment data that the ride flow's states carry
 * from one step to the next. A new instance starts with empty padding and marker maps, one
 * passenger, a collapsed bottom sheet and an invisible current-location button. The copy
 * constructor gives the next state its own maps, which handlers then edit through fluent setters
 * that return this, or through void setters. equals and hashCode cover the same set of fields.
 * That set leaves out the bottom-sheet state, the plus-one item count and the selected
 * suggestions, which only toString prints.
 */
package via.rider.statemachine.payload;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import alert.dialog.payload.AlertDialogPayload;

import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.location.LocationPolygon;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.AddressEntity;
import via.rider.model.MarkerType;
import via.rider.model.SerializableSuggestion;
import via.rider.statemachine.AnimatedVisibility;
import via.smvvm.dimensions.DimensionType;

/**
 * Holds the map, address and UI data of the ride flow.
 */
public class CorePayload {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(CorePayload.class);

    // Pickup and destination on map.
    @Nullable private LatLng mOriginLatLng;
    @Nullable private LatLng mDestinationLatLng;
    /**
     * The manually selected polygons sit next to the mIs...ManuallySelected flags, but no code
     * here keeps the two in step; each has its own setter.
     */
    @Nullable private LocationPolygon mDestinationManuallySelectedPolygon;
    @Nullable private LocationPolygon mOriginManuallySelectedPolygon;
    /**
     * Stored apart from mCurrentMapLocation, so the user's last known position and the point the
     * map is showing can differ.
     */
    @Nullable private LatLng mLastUserLocation;
    @Nullable private LatLng mCurrentMapLocation;

    /**
     * Neither suggestion takes part in equals or hashCode, so two payloads that differ only in
     * these are equal.
     */
    @Nullable private SerializableSuggestion mSelectedOriginSuggestion;
    @Nullable private SerializableSuggestion mSelectedDestinationSuggestion;

    @Nullable private AddressEntity mOriginAddress;
    @Nullable private AddressEntity mDestinationAddress;

    // Map paddings.
    @NonNull private Map<DimensionType, Integer> mMapPaddings;

    // Map markers.
    @NonNull private Map<MarkerType, MarkerOptions> mTripMarkers;

    // Current bottomsheet state
    private int mBottomSheetState;

    /**
     * Nullable, as its getter states; it starts null and is shared, not copied, by the copy
     * constructor.
     */
    private AlertDialogPayload mAlertDialogPayload;

    /**
     * The explicit JSON names keep the "is" prefix, which the field names without it would not
     * give.
     */
    @JsonProperty("isOriginManuallySelected")
    private boolean mIsOriginManuallySelected;

    @JsonProperty("isDestinationManuallySelected")
    private boolean mIsDestinationManuallySelected;

    /**
     * Never null: it starts as INVISIBLE and is compared with == in equals, which suits an
     * enum-like value.
     */
    @NonNull private AnimatedVisibility mCurrentLocationButtonVisibility;

    // Payment.
    @Nullable
    private PaymentViewPayload mPaymentViewPayload;

    @JsonProperty("keyboardOpen")
    private boolean mKeyboardOpen;

    /**
     * Starts at 0.0; equals compares it with Float.compare, so NaN equals NaN while 0.0 and -0.0
     * count as different.
     */
    private float mCameraZoomLevel;

    /**
     * Starts at 0 and is left out of equals and hashCode, like the bottom-sheet state.
     */
    private int mPlusOneTypesItemsCount;
    /**
     * Starts at 1, not 0, because a ride always has at least the rider.
     */
    private int mPassengersCount;

    @JsonProperty("helpSupportActionsVisible")
    private boolean mHelpSupportActionsVisible;

    public CorePayload() {
        // Both maps are created here and in the copy constructor, so map lookups and puts never
        // meet a null map.
        mMapPaddings = new HashMap<>();
        mTripMarkers = new HashMap<>();
        mCurrentLocationButtonVisibility = AnimatedVisibility.INVISIBLE;
        mPassengersCount = 1;
        mPlusOneTypesItemsCount = 0;
        // With this default, isBottomSheetCollapsed is true on a new payload until
        // setBottomSheetState changes it.
        mBottomSheetState = BottomSheetBehavior.STATE_COLLAPSED;
    }

    /**
     * A copy for the next state: the maps are copied, the values they hold and the other fields
     * are shared, so a handler can change the copy while the state it leaves keeps its own values.
     */
    public CorePayload(@NonNull CorePayload other) {
        mOriginLatLng = other.mOriginLatLng;
        mDestinationLatLng = other.mDestinationLatLng;
        mDestinationManuallySelectedPolygon = other.mDestinationManuallySelectedPolygon;
        mOriginManuallySelectedPolygon = other.mOriginManuallySelectedPolygon;
        mLastUserLocation = other.mLastUserLocation;
        mCurrentMapLocation = other.mCurrentMapLocation;
        mSelectedOriginSuggestion = other.mSelectedOriginSuggestion;
        mSelectedDestinationSuggestion = other.mSelectedDestinationSuggestion;
        mOriginAddress = other.mOriginAddress;
        mDestinationAddress = other.mDestinationAddress;
        // For example, calling clearMarkers or setMapPadding on the copy leaves the source
        // payload's maps as they were.
        mMapPaddings = new HashMap<>(other.mMapPaddings);
        mTripMarkers = new HashMap<>(other.mTripMarkers);
        mBottomSheetState = other.mBottomSheetState;
        mAlertDialogPayload = other.mAlertDialogPayload;
        mIsOriginManuallySelected = other.mIsOriginManuallySelected;
        mIsDestinationManuallySelected = other.mIsDestinationManuallySelected;
        mCurrentLocationButtonVisibility = other.mCurrentLocationButtonVisibility;
        mPaymentViewPayload = other.mPaymentViewPayload;
        mKeyboardOpen = other.mKeyboardOpen;
        mCameraZoomLevel = other.mCameraZoomLevel;
        mPlusOneTypesItemsCount = other.mPlusOneTypesItemsCount;
        mPassengersCount = other.mPassengersCount;
        mHelpSupportActionsVisible = other.mHelpSupportActionsVisible;
    }

    /**
     * Clear all markers from core payload.
     *
     * @return The corePayload updated.
     */
    @NonNull
    public CorePayload clearMarkers() {
        // Clears this instance's map in place and returns this for chaining; to leave a previous
        // state untouched, call it on a copy.
        mTripMarkers.clear();
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The getClass comparison, not instanceof, means an instance of a subclass is never equal
        // to a plain CorePayload.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CorePayload that = (CorePayload) o;
        // The flags, counts and zoom are compared first, then the nullable references through
        // Objects.equals, which treats two nulls as equal. The bottom-sheet state, plus-one count
        // and selected suggestions are not compared.
        return
                isOriginManuallySelected() == that.isOriginManuallySelected() &&
                isDestinationManuallySelected() == that.isDestinationManuallySelected() &&
                getPassengersCount() == that.getPassengersCount() &&
                isKeyboardOpen() == that.isKeyboardOpen() &&
                Float.compare(that.getCameraZoomLevel(), getCameraZoomLevel()) == 0 &&
                Objects.equals(getCurrentMapLocation(), that.getCurrentMapLocation()) &&
                Objects.equals(getOriginLatLng(), that.getOriginLatLng()) &&
                Objects.equals(getDestinationLatLng(), that.getDestinationLatLng()) &&
                Objects.equals(getOriginAddress(), that.getOriginAddress()) &&
                Objects.equals(getDestinationAddress(), that.mDestinationAddress) &&
                getCurrentLocationButtonVisibility() == that.getCurrentLocationButtonVisibility() &&
                Objects.equals(getLastUserLocation(), that.getLastUserLocation()) &&
                Objects.equals(getMapPaddings(), that.getMapPaddings()) &&
                Objects.equals(getMarkers(), that.getMarkers()) &&
                Objects.equals(getAlertDialogPayload(), that.getAlertDialogPayload()) &&
                Objects.equals(getPaymentViewPayload(), that.getPaymentViewPayload()) &&
                Objects.equals(isOriginManuallySelected(), that.isOriginManuallySelected()) &&
                Objects.equals(isDestinationManuallySelected(), that.isDestinationManuallySelected()) &&
                Objects.equals(getOriginManuallySelectedPolygon(), that.getOriginManuallySelectedPolygon()) &&
                Objects.equals(getDestinationManuallySelectedPolygon(), that.getDestinationManuallySelectedPolygon()) &&
                Objects.equals(isHelpSupportActionsVisible(), that.isHelpSupportActionsVisible());
    }


    @Nullable
    public AlertDialogPayload getAlertDialogPayload() {
        return mAlertDialogPayload;
    }

    public int getBottomSheetState() {
        return mBottomSheetState;
    }

    public float getCameraZoomLevel() {
        return mCameraZoomLevel;
    }

    @NonNull
    public AnimatedVisibility getCurrentLocationButtonVisibility() {
        return mCurrentLocationButtonVisibility;
    }

    @Nullable
    public LatLng getCurrentMapLocation() {
        return mCurrentMapLocation;
    }

    @Nullable
    public AddressEntity getDestinationAddress() {
        return mDestinationAddress;
    }

    @Nullable
    public LatLng getDestinationLatLng() {
        return mDestinationLatLng;
    }

    @Nullable
    public LocationPolygon getDestinationManuallySelectedPolygon() { return mDestinationManuallySelectedPolygon; }

    @Nullable
    public LatLng getLastUserLocation() {
        return mLastUserLocation;
    }

    /**
     * @param dimensionType The dimension type to get padding for in the map.
     * @return The padding for the requested dimension type.
     */
    public int getMapPadding(final DimensionType dimensionType) {
        // An absent dimension type yields 0; for example, on a new payload every type returns 0.
        return mMapPaddings.containsKey(dimensionType) ? mMapPaddings.get(dimensionType) : 0;
    }

    @NonNull
    public Map<DimensionType, Integer> getMapPaddings() {
        // Returns the live map, so puts made through it change this payload directly.
        return mMapPaddings;
    }

    @Nullable
    public MarkerOptions getMarker(MarkerType markerType) {
        // Returns null both when no marker of this type was set and when one was set to null.
        return mTripMarkers.get(markerType);
    }

    @Nullable
    public Map<MarkerType, MarkerOptions> getMarkers() {
        // Returns the live map; changes made through it bypass setMarker and removeMarker but have
        // the same effect.
        return mTripMarkers;
    }

    @Nullable
    public AddressEntity getOriginAddress() {
        return mOriginAddress;
    }

    @Nullable
    public LatLng getOriginLatLng() {
        return mOriginLatLng;
    }

    @Nullable
    public LocationPolygon getOriginManuallySelectedPolygon() { return mOriginManuallySelectedPolygon; }

    public int getPassengersCount() {
        return mPassengersCount;
    }

    @Nullable
    public PaymentViewPayload getPaymentViewPayload() {
        return mPaymentViewPayload;
    }

    public int getPlusOneTypesItemsCount() {
        return mPlusOneTypesItemsCount;
    }

    @Nullable
    public SerializableSuggestion getSelectedDestinationSuggestion() {
        return mSelectedDestinationSuggestion;
    }

    @Nullable
    public SerializableSuggestion getSelectedOriginSuggestion() {
        return mSelectedOriginSuggestion;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal payloads hash alike; mutating a
        // map or field changes the hash.
        return Objects.hash(
                mIsOriginManuallySelected,
                mIsDestinationManuallySelected,
                mCurrentMapLocation,
                mOriginLatLng,
                mDestinationLatLng,
                mOriginAddress,
                mDestinationAddress,
                mPassengersCount,
                mCurrentLocationButtonVisibility,
                mLastUserLocation,
                mMapPaddings,
                mTripMarkers,
                mAlertDialogPayload,
                mPaymentViewPayload,
                mKeyboardOpen,
                mCameraZoomLevel,
                mOriginManuallySelectedPolygon,
                mDestinationManuallySelectedPolygon,
                mHelpSupportActionsVisible);
    }

    /**
     * The three checks compare against BottomSheetBehavior constants; any other stored state, such
     * as STATE_HIDDEN, makes all three return false.
     */
    public boolean isBottomSheetCollapsed() {
        return getBottomSheetState() == BottomSheetBehavior.STATE_COLLAPSED;
    }

    public boolean isBottomSheetDragging() {
        return getBottomSheetState() == BottomSheetBehavior.STATE_DRAGGING;
    }

    public boolean isBottomSheetExpanded() {
        return getBottomSheetState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    public boolean isDestinationManuallySelected() { return mIsDestinationManuallySelected; }

    public boolean isHelpSupportActionsVisible() {
        return mHelpSupportActionsVisible;
    }

    @JsonProperty("isKeyboardOpen")
    public boolean isKeyboardOpen() {
        return mKeyboardOpen;
    }

    public boolean isOriginManuallySelected() { return mIsOriginManuallySelected; }

    /**
     * Remove marker from the payload.
     *
     * @param markerType The type of marker to remove from the payload.
     * @return The corePayload updated.
     */
    @NonNull
    public CorePayload removeMarker(MarkerType markerType) {
        // Removing a type that has no marker leaves the map unchanged.
        mTripMarkers.remove(markerType);
        return this;
    }

    /**
     * This and the other void setters cannot be chained, unlike the setters that return
     * CorePayload.
     */
    public void setAlertDialogPayload(@Nullable AlertDialogPayload alertDialogPayload) {
        mAlertDialogPayload = alertDialogPayload;
    }

    /**
     * No check is made on the value; it is expected to be one of the BottomSheetBehavior STATE_
     * constants that the is... checks compare against.
     */
    public void setBottomSheetState(int newState) {
        mBottomSheetState = newState;
    }

    public void setCameraZoomLevel(float cameraZoomLevel) {
        mCameraZoomLevel = cameraZoomLevel;
    }

    /**
     * Setter for the currentMapLocation attribute.
     *
     * @param currentMapLocation The currentMapLocation to set.
     * @return The corePayload updated.
     */
    @NonNull
    public CorePayload setCurrentMapLocation(@Nullable LatLng currentMapLocation) {
        // This and the other setters that return this allow chaining, such as
        // setOriginLatLng(a).setDestinationLatLng(b).
        mCurrentMapLocation = currentMapLocation;
        return this;
    }

    /**
     * Setter for destinationAddress attribute.
     *
     * @param destinationAddress The destinationAddress to set.
     * @return The corePayload updated.
     */
    @NonNull
    public CorePayload setDestinationAddress(@Nullable AddressEntity destinationAddress) {
        mDestinationAddress = destinationAddress;
        return this;
    }

    /**
     * Setter for destinationLatLng attribute.
     *
     * @param destinationLatLng The destinationLatLng to set.
     * @return The corePayload updated.
     */
    @NonNull
    public CorePayload setDestinationLatLng(@Nullable LatLng destinationLatLng) {
        mDestinationLatLng = destinationLatLng;
        return this;
    }

    public void setDestinationManuallySelectedPolygon(LocationPolygon destinationManuallySelectedPolygon) {
        mDestinationManuallySelectedPolygon = destinationManuallySelectedPolygon;
    }

    public void setIsDestinationManuallySelected(boolean isDestinationSelected) { mIsDestinationManuallySelected = isDestinationSelected; }

    public void setIsHelpSupportActionsVisible(boolean isVisible) {
        mHelpSupportActionsVisible = isVisible;
    }

    public void setIsOriginManuallySelected(boolean isOriginSelected) { mIsOriginManuallySelected = isOriginSelected; }

    public void setKeyboardOpen(boolean keyboardOpen) {
        mKeyboardOpen = keyboardOpen;
    }

    /**
     * Setter for lastUserLocation attribute.
     *
     * @param lastUserLocation The lastUserLocation to set.
     * @return The corePayload updated.
     */
    @NonNull
    public CorePayload setLastUserLocation(@Nullable LatLng lastUserLocation) {
        mLastUserLocation = lastUserLocation;
        return this;
    }

    /**
     * Set the padding for the requested dimension type.
     *
     * @param dimensionType The dimension type to set for the padding in the map.
     * @param padding       The padding value for this dimension type.
     * @return The corePayload updated.
     */
    @NonNull
    public CorePayload setMapPadding(final DimensionType dimensionType, final Integer padding) {
        // Replaces any earlier padding for the same type; other types keep theirs.
        mMapPaddings.put(dimensionType, padding);
        return this;
    }

    /*
     * Set the padding for every dimension type in the given map.
     * Paddings of dimension types that are not in the map are kept.
     *
     * @param mapPaddings The map paddings to set.
     * @return The corePayload updated.
     */
    @NonNull
    public CorePayload setMapPaddings(@Nullable Map<DimensionType, Integer> mapPaddings) {
        // Null or empty input is a no-op, so nothing is ever cleared through this method.
        if (mapPaddings == null || mapPaddings.isEmpty()) {
            return this;
        }

        // Merges key by key: existing paddings {a=10, b=20} merged with {b=30} give {a=10, b=30}
        // for dimension types a and b.
        for (DimensionType dimensionType : mapPaddings.keySet()) {
            mMapPaddings.put(dimensionType, mapPaddings.get(dimensionType));
        }
        return this;
    }

    @NonNull
    public CorePayload setMarker(MarkerType markerType, MarkerOptions markerOptions) {
        // Replaces any marker already stored for this type.
        mTripMarkers.put(markerType, markerOptions);
        return this;
    }

    /**
     * Setter for originAddress attribute.
     *
     * @param originAddress The originAddress to set.
     * @return The corePayload updated.
     */
    @NonNull
    public CorePayload setOriginAddress(@Nullable AddressEntity originAddress) {
        mOriginAddress = originAddress;
        return this;
    }

    /**
     * Setter for originLatLng attribute.
     *
     * @param originLatLng The originLatLng to set.
     * @return The corePayload updated.
     */
    @NonNull
    public CorePayload setOriginLatLng(@Nullable LatLng originLatLng) {
        mOriginLatLng = originLatLng;
        return this;
    }

    public void setOriginManuallySelectedPolygon(LocationPolygon originManuallySelectedPolygon) {
        mOriginManuallySelectedPolygon = originManuallySelectedPolygon;
    }

    @NonNull
    public CorePayload setPassengersCount(int passengersCount) {
        mPassengersCount = passengersCount;
        return this;
    }

    public void setPaymentViewPayload(@Nullable PaymentViewPayload paymentViewPayload) {
        mPaymentViewPayload = paymentViewPayload;
    }

    @NonNull
    public CorePayload setPlusOneTypesItemsCount(int plusOneTypesItemsCount) {
        mPlusOneTypesItemsCount = plusOneTypesItemsCount;
        return this;
    }

    public void setSelectedDestinationSuggestion(@Nullable SerializableSuggestion selectedDestinationSuggestion) {
        mSelectedDestinationSuggestion = selectedDestinationSuggestion;
    }

    public void setSelectedOriginSuggestion(@Nullable SerializableSuggestion selectedOriginSuggestion) {
        mSelectedOriginSuggestion = selectedOriginSuggestion;
    }

    @Override
    public String toString() {
        // Also prints the bottom-sheet state, plus-one count and suggestions that equals ignores,
        // so two equal payloads can print differently.
        return "CorePayload{" +
                "  mIsOriginManuallySelected=" + mIsOriginManuallySelected +
                "' mBottomSheetState=" + mBottomSheetState +
                ", mIsDestinationManuallySelected=" + mIsDestinationManuallySelected +
                ", mCurrentMapLocation=" + mCurrentMapLocation +
                ", mOriginLatLng=" + mOriginLatLng +
                ", mDestinationLatLng=" + mDestinationLatLng +
                ", mOriginAddress=" + mOriginAddress +
                ", mDestinationAddress=" + mDestinationAddress +
                ", mPassengersCount=" + mPassengersCount +
                ", mPlusOneTypesItemsCount=" + mPlusOneTypesItemsCount +
                ", mCurrentLocationButtonVisibility=" + mCurrentLocationButtonVisibility +
                ", mLastUserLocation=" + mLastUserLocation +
                ", mMapPaddings=" + mMapPaddings +
                ", mTripMarkers=" + mTripMarkers +
                ", mAlertDialogPayload=" + mAlertDialogPayload +
                ", mPaymentViewPayload=" + mPaymentViewPayload +
                ", mKeyboardOpen=" + mKeyboardOpen +
                ", mCameraZoomLevel=" + mCameraZoomLevel +
                ", mOriginSelectedPolygon=" + mOriginManuallySelectedPolygon +
                ", mDestinationSelectedPolygon=" + mDestinationManuallySelectedPolygon +
                ", mSelectedOriginSuggestion=" + mSelectedOriginSuggestion +
                ", mSelectedDestinationSuggestion=" + mSelectedDestinationSuggestion +
                ", mHelpSupportActionsVisible=" + mHelpSupportActionsVisible +
                '}';
    }
}
