/*
 * Holds what the idle screens need beyond the shared ride data, and forwards every other read or
 * write to one CorePayload instance. Payloads made with the copy constructor point at the same
 * CorePayload and the same suggestion lists, so a write through one is seen through the others.
 * Flags are serialized under fixed JSON names, while the forwarding accessors are kept out of JSON
 * with JsonIgnore. A payload built without arguments needs setCorePayload before any forwarding
 * accessor; otherwise those accessors throw NullPointerException. Setters that return this can be
 * chained, for example new IdleStatePayload(core).setOriginAddress(a).setDestinationAddress(b).
 */
package via.rider.statemachine.payload;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import alert.dialog.payload.AlertDialogPayload;

import via.rider.callbacks.CorePayloadProvider;
import via.rider.callbacks.PaymentViewPayloadProvider;
import via.rider.frontend.entity.location.LatLng;
import via.rider.model.AddressEntity;
import via.rider.model.MarkerType;
import via.rider.model.ProposalDeeplink;
import via.rider.model.SerializableFavorite;
import via.rider.model.SerializableSuggestion;
import via.rider.repository.entities.PoiEntity;
import via.smvvm.payload.IPayloadWithAlertDialog;

/**
 * Payload of the idle states (setting origin and destination). Addresses, locations, markers,
 * paddings and counts live in the shared CorePayload and are reached through delegating
 * accessors, as in ProposalStatePayload; only the idle-specific data is held here.
 */
public class IdleStatePayload implements IPayloadWithAlertDialog, PaymentViewPayloadProvider, CorePayloadProvider {
    /**
     * Held by reference, not copied, so every payload built from this one through the copy
     * constructor writes into the same object.
     */
    private CorePayload mCorePayload;
    @Nullable private ProposalDeeplink mProposalDeeplink;
    /**
     * Favorites and points of interest are kept separately for origin and destination, and the
     * copy constructor copies each of them by reference.
     */
    @Nullable private SerializableFavorite mOriginFavorite;
    @Nullable private SerializableFavorite mDestinationFavorite;
    @Nullable private PoiEntity mOriginPoiEntity;
    @Nullable private PoiEntity mDestinationPoiEntity;

    /**
     * The suggestion rows listed under the origin and the destination inputs.
     */
    private List<SerializableSuggestion> mOriginAddressesSuggestions = new ArrayList<>();
    /**
     * Both lists start empty, and the setters replace null with a new empty list. Code that goes
     * through these setters or the constructors can therefore iterate them without a null check.
     */
    private List<SerializableSuggestion> mDestinationAddressesSuggestions = new ArrayList<>();

    /**
     * Whether the map camera is inside the service zone.
     */
    @JsonProperty("isInZone")
    private boolean mIsInZone;

    /**
     * Whether origin and destination are set and proposals may be requested.
     */
    @JsonProperty("isReadyForProposal")
    private boolean mIsReadyForProposal;

    /**
     * Whether the origin (the point under the pin while it is set) is inside the service zone.
     */
    @JsonProperty("isOriginInZone")
    private boolean mIsOriginInZone = true;

    /**
     * Set on the state built after the favourites changed, so the map reads the pickup again;
     * not copied into the next payload.
     */
    @JsonProperty("shouldRefreshFavorites")
    private boolean mShouldRefreshFavorites;

    /**
     * Set on the state built after the active persona changed elsewhere, so the points of
     * interest are looked up again; not copied into the next payload.
     */
    @JsonProperty("isActivePersonaChanged")
    private boolean mIsActivePersonaChanged;

    /**
     * Whether the passenger types are being loaded; not kept when the machine is saved.
     */
    @JsonIgnore
    private boolean mIsPlusOneTypesLoadingInTheBackground;

    /**
     * Leaves mCorePayload null, for deserialization; setCorePayload must be called before any
     * delegating accessor.
     */
    public IdleStatePayload() {
    }

    /**
     * Starts the idle-only fields at their defaults: empty suggestion lists, both zone flags
     * except origin false, and origin-in-zone true.
     */
    public IdleStatePayload(CorePayload corePayload) {
        mCorePayload = corePayload;
    }

    /**
     * Shallow copy that shares the same CorePayload instance.
     */
    public IdleStatePayload(IdleStatePayload idleStatePayload) {
        // The CorePayload and both suggestion lists are shared, not duplicated. Adding a row to
        // one payload's list shows in the other, so give a payload its own rows by passing a new
        // list to the setter.
        mCorePayload = idleStatePayload.getCorePayload();
        mProposalDeeplink = idleStatePayload.mProposalDeeplink;
        mOriginFavorite = idleStatePayload.mOriginFavorite;
        mDestinationFavorite = idleStatePayload.mDestinationFavorite;
        mOriginPoiEntity = idleStatePayload.mOriginPoiEntity;
        mDestinationPoiEntity = idleStatePayload.mDestinationPoiEntity;
        mOriginAddressesSuggestions = idleStatePayload.mOriginAddressesSuggestions;
        mDestinationAddressesSuggestions = idleStatePayload.mDestinationAddressesSuggestions;
        mIsInZone = idleStatePayload.mIsInZone;
        mIsReadyForProposal = idleStatePayload.mIsReadyForProposal;
        // Copied as is; a payload built without a source starts this flag at true, not false.
        mIsOriginInZone = idleStatePayload.mIsOriginInZone;
        // In-memory only, and copied so a passenger-type load that has already started stays
        // visible in the next state's payload.
        mIsPlusOneTypesLoadingInTheBackground = idleStatePayload.mIsPlusOneTypesLoadingInTheBackground;
    }

    @Override
    public CorePayload getCorePayload() {
        return mCorePayload;
    }

    public IdleStatePayload setCorePayload(CorePayload corePayload) {
        mCorePayload = corePayload;
        return this;
    }

    @Nullable
    public ProposalDeeplink getProposalDeeplink() {
        return mProposalDeeplink;
    }

    public IdleStatePayload setProposalDeeplink(@Nullable ProposalDeeplink proposalDeeplink) {
        mProposalDeeplink = proposalDeeplink;
        return this;
    }

    @Nullable
    public SerializableFavorite getOriginFavorite() {
        return mOriginFavorite;
    }

    public void setOriginFavorite(@Nullable SerializableFavorite originFavorite) {
        mOriginFavorite = originFavorite;
    }

    @Nullable
    public SerializableFavorite getDestinationFavorite() {
        return mDestinationFavorite;
    }

    public void setDestinationFavorite(@Nullable SerializableFavorite destinationFavorite) {
        mDestinationFavorite = destinationFavorite;
    }

    @Nullable
    public PoiEntity getOriginPoiEntity() {
        return mOriginPoiEntity;
    }

    public void setOriginPoiEntity(@Nullable PoiEntity originPoiEntity) {
        mOriginPoiEntity = originPoiEntity;
    }

    @Nullable
    public PoiEntity getDestinationPoiEntity() {
        return mDestinationPoiEntity;
    }

    public void setDestinationPoiEntity(@Nullable PoiEntity destinationPoiEntity) {
        mDestinationPoiEntity = destinationPoiEntity;
    }

    public List<SerializableSuggestion> getOriginAddressesSuggestions() {
        return mOriginAddressesSuggestions;
    }

    public void setOriginAddressesSuggestions(List<SerializableSuggestion> originAddressesSuggestions) {
        // Null becomes a new empty list, so a later getOriginAddressesSuggestions().size() returns
        // 0 instead of failing.
        mOriginAddressesSuggestions = originAddressesSuggestions != null ? originAddressesSuggestions : new ArrayList<>();
    }

    public List<SerializableSuggestion> getDestinationAddressesSuggestions() {
        return mDestinationAddressesSuggestions;
    }

    public void setDestinationAddressesSuggestions(List<SerializableSuggestion> destinationAddressesSuggestions) {
        mDestinationAddressesSuggestions = destinationAddressesSuggestions != null ? destinationAddressesSuggestions : new ArrayList<>();
    }

    /**
     * The origin address as the sheet shows it; null while it is not known.
     */
    @JsonIgnore
    @Nullable
    public String getOriginAddressText() {
        // Reads through mCorePayload, so it throws NullPointerException if no CorePayload has been
        // set yet.
        AddressEntity originAddress = mCorePayload.getOriginAddress();
        return originAddress != null ? originAddress.getDefaultAddress() : null;
    }

    /**
     * The destination address as the sheet shows it; null while it is not known.
     */
    @JsonIgnore
    @Nullable
    public String getDestinationAddressText() {
        AddressEntity destinationAddress = mCorePayload.getDestinationAddress();
        return destinationAddress != null ? destinationAddress.getDefaultAddress() : null;
    }

    /**
     * With the annotation, the property is named isInZone; without it, Jackson would drop the is
     * prefix and name it inZone, which would not match the field's annotated name.
     */
    @JsonProperty("isInZone")
    public boolean isInZone() {
        return mIsInZone;
    }

    public void setInZone(boolean inZone) {
        mIsInZone = inZone;
    }

    @JsonProperty("isReadyForProposal")
    public boolean isReadyForProposal() {
        return mIsReadyForProposal;
    }

    public void setReadyForProposal(boolean readyForProposal) {
        mIsReadyForProposal = readyForProposal;
    }

    @JsonProperty("isOriginInZone")
    public boolean isOriginInZone() {
        return mIsOriginInZone;
    }

    public void setOriginInZone(boolean originInZone) {
        mIsOriginInZone = originInZone;
    }

    /**
     * shouldRefreshFavorites is not a bean getter name, so Jackson would not treat it as a
     * property without this annotation.
     */
    @JsonProperty("shouldRefreshFavorites")
    public boolean shouldRefreshFavorites() {
        return mShouldRefreshFavorites;
    }

    public void setShouldRefreshFavorites(boolean shouldRefreshFavorites) {
        mShouldRefreshFavorites = shouldRefreshFavorites;
    }

    @JsonProperty("isActivePersonaChanged")
    public boolean isActivePersonaChanged() {
        return mIsActivePersonaChanged;
    }

    public void setActivePersonaChanged(boolean activePersonaChanged) {
        mIsActivePersonaChanged = activePersonaChanged;
    }

    /**
     * Ignored on the field and on both accessors, so the flag is never written to JSON and reads
     * false after a restore.
     */
    @JsonIgnore
    public boolean isPlusOneTypesLoadingInTheBackground() {
        return mIsPlusOneTypesLoadingInTheBackground;
    }

    @JsonIgnore
    public void setPlusOneTypesLoadingInTheBackground(boolean plusOneTypesLoadingInTheBackground) {
        mIsPlusOneTypesLoadingInTheBackground = plusOneTypesLoadingInTheBackground;
    }

    /**
     * Every forwarding accessor below is JsonIgnore, so these values appear only in CorePayload
     * and not under this payload's own keys.
     */
    @JsonIgnore
    public AddressEntity getOriginAddress() {
        return mCorePayload.getOriginAddress();
    }

    @JsonIgnore
    public IdleStatePayload setOriginAddress(@Nullable AddressEntity originAddress) {
        // Writes into the shared CorePayload, so every payload that shares it sees the new origin
        // at once.
        mCorePayload.setOriginAddress(originAddress);
        return this;
    }

    @JsonIgnore
    public AddressEntity getDestinationAddress() {
        return mCorePayload.getDestinationAddress();
    }

    @JsonIgnore
    public IdleStatePayload setDestinationAddress(@Nullable AddressEntity destinationAddress) {
        mCorePayload.setDestinationAddress(destinationAddress);
        return this;
    }

    @JsonIgnore
    public LatLng getOriginLatLng() {
        return mCorePayload.getOriginLatLng();
    }

    @JsonIgnore
    public IdleStatePayload setOriginLatLng(@Nullable LatLng originLatLng) {
        mCorePayload.setOriginLatLng(originLatLng);
        return this;
    }

    @JsonIgnore
    public LatLng getDestinationLatLng() {
        return mCorePayload.getDestinationLatLng();
    }

    @JsonIgnore
    public IdleStatePayload setDestinationLatLng(@Nullable LatLng destinationLatLng) {
        mCorePayload.setDestinationLatLng(destinationLatLng);
        return this;
    }

    @JsonIgnore
    public LatLng getCurrentMapLocation() {
        return mCorePayload.getCurrentMapLocation();
    }

    @JsonIgnore
    public IdleStatePayload setCurrentMapLocation(@Nullable LatLng currentMapLocation) {
        mCorePayload.setCurrentMapLocation(currentMapLocation);
        return this;
    }

    /**
     * Zoom, markers and counts are read and written only on CorePayload; this class keeps no copy
     * that could go stale.
     */
    @JsonIgnore
    public float getCameraZoomLevel() {
        return mCorePayload.getCameraZoomLevel();
    }

    @JsonIgnore
    public void setCameraZoomLevel(float cameraZoomLevel) {
        mCorePayload.setCameraZoomLevel(cameraZoomLevel);
    }

    /**
     * Returns whatever CorePayload holds for this marker type. These lines add no default or null
     * check.
     */
    @JsonIgnore
    public MarkerOptions getMarker(MarkerType markerType) {
        return mCorePayload.getMarker(markerType);
    }

    @JsonIgnore
    public IdleStatePayload setMarker(MarkerType markerType, MarkerOptions markerOptions) {
        mCorePayload.setMarker(markerType, markerOptions);
        return this;
    }

    @JsonIgnore
    public int getPassengersCount() {
        return mCorePayload.getPassengersCount();
    }

    @JsonIgnore
    public void setPassengersCount(int passengersCount) {
        mCorePayload.setPassengersCount(passengersCount);
    }

    @JsonIgnore
    public int getPlusOneTypesItemsCount() {
        return mCorePayload.getPlusOneTypesItemsCount();
    }

    @JsonIgnore
    public void setPlusOneTypesItemsCount(int plusOneTypesItemsCount) {
        mCorePayload.setPlusOneTypesItemsCount(plusOneTypesItemsCount);
    }

    /**
     * The dialog lives on CorePayload, so a dialog set through one payload is visible through
     * every other payload sharing it.
     */
    @Override
    @JsonIgnore
    public AlertDialogPayload getAlertDialogPayload() {
        return mCorePayload.getAlertDialogPayload();
    }

    @Override
    @JsonIgnore
    public void setAlertDialogPayload(AlertDialogPayload alertDialogPayload) {
        mCorePayload.setAlertDialogPayload(alertDialogPayload);
    }

    /**
     * Only a getter is here; the payment view request is set on CorePayload, not through this
     * class.
     */
    @Override
    @JsonIgnore
    public PaymentViewPayload getPaymentViewPayload() {
        return mCorePayload.getPaymentViewPayload();
    }

    @Override
    public String toString() {
        // Only some fields are listed, while CorePayload's own toString is included in full.
        return "IdleStatePayload{" +
                "mCorePayload=" + mCorePayload +
                ", mProposalDeeplink=" + mProposalDeeplink +
                ", mIsInZone=" + mIsInZone +
                ", mIsReadyForProposal=" + mIsReadyForProposal +
                '}';
    }
}
