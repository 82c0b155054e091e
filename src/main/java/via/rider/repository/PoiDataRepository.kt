package via.rider.repository

import com.google.android.gms.maps.model.LatLng
import via.rider.repository.entities.PoiEntity
import java.util.concurrent.ConcurrentHashMap

/**
 * The points of interest drawn on the map, by marker position, so that a marker click can be told
 * apart (a single POI, several POIs merged into one marker, or something else) and its POI found.
 * Positions are keyed by their geohash, so a marker's position finds the POI it was drawn for.
 * The map fills this when it draws its POI markers and clears it when it removes them.
 */
object PoiDataRepository {

    private const val GEO_HASH_PRECISION = 9
    private const val BASE_32 = "0123456789bcdefghjkmnpqrstuvwxyz"

    private val poiMarkers = ConcurrentHashMap<String, PoiEntity>()
    private val mergedMarkers = ConcurrentHashMap<String, PoiEntity>()

    /**
     * The geohash of a position, the key its POI is kept under.
     */
    @JvmStatic
    fun getGeoHashKey(latLng: LatLng): String {
        var latMin = -90.0
        var latMax = 90.0
        var lngMin = -180.0
        var lngMax = 180.0
        val hash = StringBuilder()
        var evenBit = true
        var bit = 0
        var index = 0
        while (hash.length < GEO_HASH_PRECISION) {
            if (evenBit) {
                val mid = (lngMin + lngMax) / 2
                if (latLng.longitude >= mid) {
                    index = index * 2 + 1
                    lngMin = mid
                } else {
                    index *= 2
                    lngMax = mid
                }
            } else {
                val mid = (latMin + latMax) / 2
                if (latLng.latitude >= mid) {
                    index = index * 2 + 1
                    latMin = mid
                } else {
                    index *= 2
                    latMax = mid
                }
            }
            evenBit = !evenBit
            if (++bit == 5) {
                hash.append(BASE_32[index])
                bit = 0
                index = 0
            }
        }
        return hash.toString()
    }

    /**
     * A POI drawn as a marker of its own at its position.
     */
    fun putPoiMarker(poiEntity: PoiEntity) {
        poiMarkers[getGeoHashKey(poiEntity.latLng)] = poiEntity
    }

    /**
     * A marker standing for several POIs at [position]; [poiEntity] is the one it shows.
     */
    fun putMergedMarker(position: LatLng, poiEntity: PoiEntity) {
        mergedMarkers[getGeoHashKey(position)] = poiEntity
    }

    fun clear() {
        poiMarkers.clear()
        mergedMarkers.clear()
    }

    fun isInMergedMarkersLocation(position: LatLng): Boolean = mergedMarkers.containsKey(getGeoHashKey(position))

    fun isMarkerPoi(position: LatLng): Boolean = poiMarkers.containsKey(getGeoHashKey(position))

    /**
     * The POI of the marker at [position]: the merged marker's POI first, then a single one; null
     * when no POI marker is there.
     */
    fun getPoiEntity(position: LatLng): PoiEntity? = getPoiEntity(getGeoHashKey(position))

    private fun getPoiEntity(geoHashKey: String): PoiEntity? = mergedMarkers[geoHashKey] ?: poiMarkers[geoHashKey]

    /**
     * Looks up the POI drawn at a position given by its geohash key, for list rows that show the
     * POI's icon.
     */
    class PoiBitmapFactory {
        fun getPoiEntity(geoHashKey: String): PoiEntity? = PoiDataRepository.getPoiEntity(geoHashKey)
    }
}
