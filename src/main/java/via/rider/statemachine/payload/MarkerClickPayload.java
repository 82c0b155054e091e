/*
 * Immutable record of a single marker click: every field is final and set once in the constructor,
 * and there are no setters. Handlers read the marker kind first, then take the POI or the favorite
 * it carries.
 */
package via.rider.statemachine.payload;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.Marker;

import via.rider.model.SerializableFavorite;
import via.rider.repository.entities.PoiEntity;

/**
 * Payload of a map marker click: the kind of marker, the favorite type (0 unless a favorite was
 * clicked), the marker itself and the POI or favorite behind it.
 */
public class MarkerClickPayload {
    private final MapMarkerType mMarkerType;
    private final int mFavoriteType;
    private final Marker mMarker;
    /**
     * Both may be null, so read the one that matches getMarkerType and check it before use.
     */
    @Nullable private final PoiEntity mPoiEntity;
    @Nullable private final SerializableFavorite mFavorite;

    /**
     * Does no validation: values are stored as given, including a null marker.
     */
    public MarkerClickPayload(MapMarkerType markerType, int favoriteType, Marker marker,
                              @Nullable PoiEntity poiEntity, @Nullable SerializableFavorite favorite) {
        mMarkerType = markerType;
        mFavoriteType = favoriteType;
        mMarker = marker;
        mPoiEntity = poiEntity;
        mFavorite = favorite;
    }

    public MapMarkerType getMarkerType() {
        return mMarkerType;
    }

    public int getFavoriteType() {
        return mFavoriteType;
    }

    public Marker getMarker() {
        return mMarker;
    }

    @Nullable
    public PoiEntity getPoiEntity() {
        return mPoiEntity;
    }

    @Nullable
    public SerializableFavorite getFavorite() {
        return mFavorite;
    }

    @Override
    public String toString() {
        // Leaves out the Marker object itself and prints only the kind, the favorite type and the
        // attached entities.
        return "MarkerClickPayload{" +
                "mMarkerType=" + mMarkerType +
                ", mFavoriteType=" + mFavoriteType +
                ", mPoiEntity=" + mPoiEntity +
                ", mFavorite=" + mFavorite +
                '}';
    }
}
