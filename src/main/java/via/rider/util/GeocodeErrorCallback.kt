/*
 * Adapts an API error listener into a Single emitter, so a failed geocode request fails the
 * Single.
 */
package via.rider.util

import com.google.android.gms.maps.model.LatLng as GoogleStyleLatLng
import io.reactivex.SingleEmitter
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener

class GeocodeErrorCallback(private val emitter: SingleEmitter<GoogleStyleLatLng>): ErrorListener {

    override fun onErrorResponse(e: APIError) {
        // The APIError itself becomes the Single's error, without wrapping.
        emitter.onError(e)
    }
}
