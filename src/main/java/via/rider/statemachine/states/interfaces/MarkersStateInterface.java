package via.rider.statemachine.states.interfaces;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Map;

import via.rider.model.MarkerType;
import via.rider.refactoring.components.CustomMapView;
import via.smvvm.dimensions.DimensionType;
import via.statemachine.StateInterface;

/**
 * Provides map markers data as marker options, along with map paddings and geodesic line actions.
 *
 * @see MarkerOptions
 */
public interface MarkersStateInterface<Payload> extends StateInterface<Payload> {

    /**
     * Padding for one map dimension. This and the other marker and padding members carry
     * JsonIgnore, so Jackson leaves them out when the state is serialized. The two geodesic line
     * getters have no JsonIgnore, so they stay in.
     */
    @JsonIgnore
    int getMapPadding(DimensionType dimensionType);

    /**
     * Return Google's marker options of a given markerType
     *
     * @param markerType The type of a {@link MarkerType} type
     */
    @JsonIgnore
    MarkerOptions getMarker(MarkerType markerType);

    /**
     * Return a Map of all existing markers of all types defined in {@link MarkerType}
     */
    @JsonIgnore
    Map<MarkerType, MarkerOptions> getMarkers();


    /**
     * Return geodesic line action between Origin and destination - {@link CustomMapView.GeodesicLineAction}
     *
     * @return {@link CustomMapView.GeodesicLineAction}
     */
    @Nullable
    CustomMapView.GeodesicLineAction getOriginDestinationGeodesicLineAction();

    /**
     * Line action between origin and pickup. It may be null, so callers must check for null.
     */
    @Nullable
    CustomMapView.GeodesicLineAction getOriginPickupGeodesicLineAction();

    /**
     * Mutators return the Payload type so an implementer can hand back the payload it changed.
     */
    @JsonIgnore
    Payload clearMarkers();

    @JsonIgnore
    Payload removeMarker(MarkerType markerType);

    @JsonIgnore
    Payload setMapPadding(DimensionType dimensionType, Integer padding);

    @JsonIgnore
    Payload setMapPaddings(Map<DimensionType, Integer> padding);

    @JsonIgnore
    Payload setMarker(MarkerType markerType, MarkerOptions marker);
}
