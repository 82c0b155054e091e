package via.rider.repository

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import via.rider.model.SerializableFavorite
import java.util.concurrent.ConcurrentHashMap

/**
 * The favourite addresses drawn on the map, by marker position (geohash, as in PoiDataRepository),
 * so that a marker click finds the favourite it was drawn for. The map fills this when it draws
 * its favourite markers and clears it when it removes them.
 */
object FavoriteMarkersDataRepository {

    private val favoriteMarkers = ConcurrentHashMap<String, SerializableFavorite>()

    fun putFavoriteMarker(favorite: SerializableFavorite) {
        favoriteMarkers[PoiDataRepository.getGeoHashKey(favorite.latLng.googleStyleLatLng)] = favorite
    }

    fun clear() {
        favoriteMarkers.clear()
    }

    fun isMarkerFavorite(position: LatLng): Boolean =
        favoriteMarkers.containsKey(PoiDataRepository.getGeoHashKey(position))

    /**
     * The favourite drawn at the marker's position, or null when none is.
     */
    fun getFavoriteByMaker(marker: Marker): SerializableFavorite? =
        favoriteMarkers[PoiDataRepository.getGeoHashKey(marker.position)]
}
