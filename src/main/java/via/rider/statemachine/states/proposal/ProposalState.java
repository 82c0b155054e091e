/*
 * Abstract base for trip states that show a ride proposal on the map. It returns fixed visibility,
 * timer and geodesic-line defaults that subclasses override. Every marker and map-padding
 * operation is forwarded to the state's payload, with the result cast back to the subclass payload
 * type. getMarker hides the pickup marker while the payload's zoom type is ORIGIN_DESTINATION.
 * validatePayloadContent checks the core trip fields in a fixed order and throws on the first one
 * that fails.
 */
package via.rider.statemachine.states.proposal;

import android.text.TextUtils;
import android.view.View;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Map;

import via.rider.model.MarkerType;
import via.rider.model.ProposalZoomType;
import via.rider.refactoring.components.CustomMapView;
import via.rider.refactoring.components.ProposalViewNew;
import via.rider.statemachine.payload.CorePayload;
import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.states.BaseRiderTripState;
import via.rider.statemachine.states.interfaces.MarkersStateInterface;
import via.smvvm.dimensions.DimensionType;
import via.statemachine.exceptions.IllegalStatePayloadException;

/**
 * The type parameter lets each subclass get back its own payload type from the setters and getters
 * without casting at the call site.
 */
public abstract class ProposalState<ChildOfProposalStatePayload extends ProposalStatePayload>
        extends BaseRiderTripState<ChildOfProposalStatePayload>
        implements MarkersStateInterface<ChildOfProposalStatePayload> {

    public int getVisibility() {
        return View.VISIBLE;
    }

    public int getProposalsProgressContainerVisibility() {
        return View.VISIBLE;
    }

    public int getProposalsProgressVisibility() {
        return View.VISIBLE;
    }

    public ProposalViewNew.ProposalTimerAction getProposalTimerAction() {
        return ProposalViewNew.ProposalTimerAction.STOP;
    }

    public CustomMapView.GeodesicLineAction getOriginPickupGeodesicLineAction() {
        return CustomMapView.GeodesicLineAction.NONE;
    }

    @Override
    public CustomMapView.GeodesicLineAction getOriginDestinationGeodesicLineAction() {
        return CustomMapView.GeodesicLineAction.NONE;
    }

    public int getMapMarkerProgressAnimationVisibility() {
        return View.GONE;
    }

    @Override
    @JsonIgnore
    public ChildOfProposalStatePayload setMapPadding(DimensionType dimensionType, Integer padding) {
        // The payload setter returns the payload's base type; the unchecked cast narrows it to the
        // subclass type so calls can be chained.
        return (ChildOfProposalStatePayload) getPayload().setMapPadding(dimensionType, padding);
    }

    @Override
    @JsonIgnore
    public int getMapPadding(DimensionType dimensionType) {
        return getPayload().getMapPadding(dimensionType);
    }

    @Override
    @JsonIgnore
    public ChildOfProposalStatePayload setMapPaddings(Map<DimensionType, Integer> padding) {
        return (ChildOfProposalStatePayload) getPayload().setMapPaddings(padding);
    }

    @Override
    @JsonIgnore
    public ChildOfProposalStatePayload setMarker(MarkerType markerType, MarkerOptions marker) {
        return (ChildOfProposalStatePayload) getPayload().setMarker(markerType, marker);
    }

    @Override
    @JsonIgnore
    public MarkerOptions getMarker(MarkerType markerType) {
        // When the zoom type is ORIGIN_DESTINATION, a PICKUP_MARKER request gives null even if the
        // payload holds that marker. Other marker types, and getMarkers, are not filtered.
        if (ProposalZoomType.ORIGIN_DESTINATION.equals(getZoomType()) && MarkerType.PICKUP_MARKER.equals(markerType)) {
            return null;
        }
        return getPayload().getMarker(markerType);
    }

    @Override
    public ChildOfProposalStatePayload clearMarkers() {
        return (ChildOfProposalStatePayload) getPayload().clearMarkers();
    }

    @Override
    public ChildOfProposalStatePayload removeMarker(MarkerType markerType) {
        return (ChildOfProposalStatePayload) getPayload().removeMarker(markerType);
    }


    @Override
    public Map<MarkerType, MarkerOptions> getMarkers() {
        return getPayload().getMarkers();
    }

    @Override
    public ChildOfProposalStatePayload getPayload() {
        // This unchecked cast, together with getStatePayload below, is what lets the delegating
        // methods above call payload methods directly.
        return (ChildOfProposalStatePayload) super.getPayload();
    }

    @Override
    public ChildOfProposalStatePayload getStatePayload() {
        return (ChildOfProposalStatePayload) super.getStatePayload();
    }

    @Override
    protected void validatePayloadContent(ChildOfProposalStatePayload payload) throws IllegalStatePayloadException {
        CorePayload corePayload = payload.getCorePayload();
        String errorMessage = null;

        // The checks run in order and only the first failure is reported. Each address is
        // null-checked before its default address is read, so a missing address never reaches the
        // getDefaultAddress call.
        if (corePayload.getOriginLatLng() == null) {
            errorMessage = "getOriginLatLng cannot be null";
        } else if (corePayload.getDestinationLatLng() == null) {
            errorMessage = "getDestinationLatLng cannot be null";
        } else if (corePayload.getOriginAddress() == null) {
            errorMessage = "getOriginAddress cannot be null";
        } else if (TextUtils.isEmpty(corePayload.getOriginAddress().getDefaultAddress())) {
            errorMessage = "getOriginAddress.getDefaultAddress() cannot be empty";
        } else if (corePayload.getDestinationAddress() == null) {
            errorMessage = "getDestinationAddress cannot be null";
        } else if (TextUtils.isEmpty(corePayload.getDestinationAddress().getDefaultAddress())) {
            errorMessage = "getDestinationAddress.getDefaultAddress() cannot be empty";
        } else if(!validatePassengersCount(payload)){
            errorMessage = "getPassengersCount cannot be 0";
        }
        if (errorMessage != null) {
            throw new IllegalStatePayloadException(this.getClass(), payload, errorMessage);
        }
    }

    @JsonIgnore
    protected boolean validatePassengersCount(ChildOfProposalStatePayload payload){
        return payload.getCorePayload().getPassengersCount()> 0;
    }

    @JsonIgnore
    public ProposalZoomType getZoomType() {
        return getPayload().getProposalZoomType();
    }

    @Override
    public Class getPayloadClassType() {
        return ProposalStatePayload.class;
    }
}
