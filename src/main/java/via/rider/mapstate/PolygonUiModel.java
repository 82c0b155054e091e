/*
 * Builds a value object describing the service-area overlay from a ServiceAreaResponse and answers
 * the map's drawing questions from it. from() sorts the response's polygons into holes plus route
 * areas, or into overlays, around one world outline; withInZone and withVisible return copies with
 * one flag changed, and the colour getters pick resources by the zone flag. Lists passed to the
 * constructor are kept as given, so copies share them with the original.
 */
package via.rider.mapstate;

import android.content.Context;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import hannover.rider.R;
import via.rider.frontend.entity.location.LocationArea;
import via.rider.frontend.entity.location.LocationPolygon;
import via.rider.frontend.entity.location.PolylineStyle;
import via.rider.frontend.response.ServiceAreaResponse;

/**
 * How the map draws the service area: a dimming polygon over the whole world with the service
 * polygons cut out as holes, the service polygons' outlines (route areas, styled by the response's
 * style info), and overlay polygons drawn on top. Colours follow whether the camera is inside the
 * service area.
 */
public class PolygonUiModel {

    /**
     * The whole world as one polygon. Latitude stops at 84.999, inside the Web Mercator limit; the
     * points at +-0.1 keep every edge under 180 degrees of longitude.
     */
    private static final List<LatLng> WORLD_OUTLINE = Collections.unmodifiableList(new ArrayList<LatLng>() {{
        add(new LatLng(84.999, -179.3));
        add(new LatLng(84.999, -0.1));
        add(new LatLng(84.999, 0.1));
        add(new LatLng(84.999, 179.3));
        add(new LatLng(-84.999, 179.3));
        add(new LatLng(-84.999, 0.1));
        add(new LatLng(-84.999, -0.1));
        add(new LatLng(-84.999, -179.3));
    }});

    /**
     * Outer rings of the dim polygon; from() supplies the single world outline here.
     */
    private final List<List<LatLng>> polygonPoints;
    /**
     * Rings cut out of the dim polygon, one for each permitted service polygon.
     */
    private final List<List<LatLng>> holePoints;
    private final List<LocationArea> routeAreas;
    private final List<List<LatLng>> secondaryPolygonPoints;
    /**
     * Style entries keyed by the style name a LocationArea carries; hasStyledRoutes matches
     * against these keys.
     */
    private final Map<String, PolylineStyle> polylineStyles;
    private final boolean inZone;
    private final boolean visible;
    private final boolean geodesic;
    private final float zIndex;
    private final float strokeWidth;

    public PolygonUiModel(List<List<LatLng>> polygonPoints, List<List<LatLng>> holePoints, List<LocationArea> routeAreas,
                          List<List<LatLng>> secondaryPolygonPoints, Map<String, PolylineStyle> polylineStyles,
                          boolean inZone, boolean visible, boolean geodesic, float zIndex, float strokeWidth) {
        // Null arguments become empty collections so getters and equals never meet null; non-null
        // lists and maps are stored without copying.
        this.polygonPoints = polygonPoints != null ? polygonPoints : Collections.emptyList();
        this.holePoints = holePoints != null ? holePoints : Collections.emptyList();
        this.routeAreas = routeAreas != null ? routeAreas : Collections.emptyList();
        this.secondaryPolygonPoints = secondaryPolygonPoints != null ? secondaryPolygonPoints : Collections.emptyList();
        this.polylineStyles = polylineStyles != null ? polylineStyles : Collections.emptyMap();
        this.inZone = inZone;
        this.visible = visible;
        this.geodesic = geodesic;
        this.zIndex = zIndex;
        this.strokeWidth = strokeWidth;
    }

    /**
     * The model for a service-area response: the permitted (non-overlay) polygons become holes in
     * the world polygon and outlined route areas; overlay polygons are drawn on top.
     */
    public static PolygonUiModel from(@NonNull ServiceAreaResponse response, boolean inZone, boolean visible, float strokeWidth) {
        List<List<LatLng>> holes = new ArrayList<>();
        List<LocationArea> routeAreas = new ArrayList<>();
        List<List<LatLng>> overlays = new ArrayList<>();
        // Each polygon goes either to the overlays or, when not an overlay, to both holes and
        // route areas; one with no usable point is skipped. Example: permitted A, overlay B and C
        // with only null points give holes [A], route areas [A with its style] and overlays [B].
        List<LocationPolygon> polygons = response.getPolygonList() != null ? response.getPolygonList() : Collections.emptyList();
        for (LocationPolygon polygon : polygons) {
            List<LatLng> points = toGoogle(polygon.getLatLngList());
            if (points.isEmpty()) {
                continue;
            }
            if (polygon.isOverlay()) {
                overlays.add(points);
            } else {
                holes.add(points);
                routeAreas.add(new LocationArea(polygon.getStyle(), points));
            }
        }
        // The style map is copied, so later changes to the response's map don't reach this model;
        // without style info the constructor turns null into an empty map.
        Map<String, PolylineStyle> styles = response.getStyleInfo() != null ? new HashMap<>(response.getStyleInfo()) : null;
        // Models made here are always geodesic with zIndex 0.
        return new PolygonUiModel(Collections.singletonList(WORLD_OUTLINE), holes, routeAreas, overlays, styles,
                inZone, visible, true, 0f, strokeWidth);
    }

    /**
     * Converts the response's own LatLng type to the Maps LatLng, dropping null entries; a null
     * list gives an empty one.
     */
    private static List<LatLng> toGoogle(List<via.rider.frontend.entity.location.LatLng> latLngs) {
        List<LatLng> points = new ArrayList<>();
        if (latLngs != null) {
            for (via.rider.frontend.entity.location.LatLng latLng : latLngs) {
                if (latLng != null) {
                    points.add(latLng.getGoogleStyleLatLng());
                }
            }
        }
        return points;
    }

    /** The same model with another zone flag (camera inside or outside the service area). */
    public PolygonUiModel withInZone(boolean inZone) {
        // The copy shares every list and map with this model; only the flag differs.
        return new PolygonUiModel(polygonPoints, holePoints, routeAreas, secondaryPolygonPoints, polylineStyles,
                inZone, visible, geodesic, zIndex, strokeWidth);
    }

    public PolygonUiModel withVisible(boolean visible) {
        return new PolygonUiModel(polygonPoints, holePoints, routeAreas, secondaryPolygonPoints, polylineStyles,
                inZone, visible, geodesic, zIndex, strokeWidth);
    }

    public List<List<LatLng>> getPolygonPoints() {
        return polygonPoints;
    }

    public List<List<LatLng>> getHolePoints() {
        return holePoints;
    }

    public List<LocationArea> getRouteAreas() {
        return routeAreas;
    }

    public List<List<LatLng>> getSecondaryPolygonPoints() {
        return secondaryPolygonPoints;
    }

    public Map<String, PolylineStyle> getPolylineStyles() {
        return polylineStyles;
    }

    /**
     * True only when some route area names a style that has an entry in the style map; an empty
     * map, or areas without a style, give false.
     */
    public boolean hasStyledRoutes() {
        if (polylineStyles.isEmpty()) {
            return false;
        }
        for (LocationArea area : routeAreas) {
            if (area.getStyle() != null && polylineStyles.containsKey(area.getStyle())) {
                return true;
            }
        }
        return false;
    }

    public boolean isInZone() {
        return inZone;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isGeodesic() {
        return geodesic;
    }

    public float getZIndex() {
        return zIndex;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    @ColorInt
    public int getFillColor(Context context) {
        // Fill and outline colours switch on inZone, while the stroke colour below stays the same
        // in and out of the zone.
        return ContextCompat.getColor(context, inZone ? R.color.colorDimMap : R.color.colorOutZoneMap);
    }

    @ColorInt
    public int getPolylineColor(Context context) {
        return ContextCompat.getColor(context, inZone ? R.color.dim_map_border_color : R.color.colorOutOfZoneBorder);
    }

    @ColorInt
    public int getStrokeColor(Context context) {
        return ContextCompat.getColor(context, R.color.colorOutOfZoneBorder);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PolygonUiModel)) {
            return false;
        }
        PolygonUiModel that = (PolygonUiModel) o;
        return inZone == that.inZone && visible == that.visible && geodesic == that.geodesic
                && Float.compare(zIndex, that.zIndex) == 0 && Float.compare(strokeWidth, that.strokeWidth) == 0
                && polygonPoints.equals(that.polygonPoints) && holePoints.equals(that.holePoints)
                && secondaryPolygonPoints.equals(that.secondaryPolygonPoints) && polylineStyles.equals(that.polylineStyles)
                && routeAreas.equals(that.routeAreas);
    }

    @Override
    public int hashCode() {
        // Hashes a subset of the fields equals compares, leaving out route areas and styles, which
        // still keeps equal models hashing alike.
        return Objects.hash(polygonPoints, holePoints, secondaryPolygonPoints, inZone, visible, geodesic, zIndex, strokeWidth);
    }
}
