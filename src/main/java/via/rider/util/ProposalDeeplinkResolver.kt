/*
 * Fills in whichever half of a proposal deeplink's pickup and dropoff is missing, by geocoding an
 * address into coordinates or reverse-geocoding coordinates into an address. resolve builds one
 * Completable per missing value, and each one writes its result back into the shared
 * proposalDeeplink through doOnSuccess. It then merges the Completables so they run together. The
 * returned Single emits that same mutated deeplink only after every task completes, and it fails
 * if any task fails. Reverse geocoding goes through the address finder facade, while forward
 * geocoding sends a Google geocode request; both bridge their callbacks into Singles.
 */
package via.rider.util

import android.content.Context
import com.google.android.gms.maps.model.LatLng as GoogleStyleLatLng
import hannover.rider.R
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Single
import via.rider.ViaRiderApplication
import via.rider.exception.GeocodeException
import via.rider.frontend.entity.location.LatLng
import via.rider.frontend.request.google.GoogleGeocodeRequest
import via.rider.frontend.response.GoogleGeocodeResponse
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.model.AddressEntity
import via.rider.model.AddressType
import via.rider.model.ProposalDeeplink
import via.rider.util.address.AddressResolverParams
import via.rider.util.address.finder.AddressFinderFacade
import via.rider.util.address.finder.AddressRequest
import via.rider.util.address.finder.NewestResultPolicy
import via.rider.util.address.finder.base.AddressErrorCallback

class ProposalDeeplinkResolver(
    private val context: Context,
    private val proposalDeeplink: ProposalDeeplink,
    private val currentLocation: LatLng
) {

    /**
     * Lookups are deferred until subscription because they are built with Single.create, but the
     * current-location pickup fallback is assigned as soon as resolve is called.
     */
    fun resolve(): Single<ProposalDeeplink> {
        val addressTasks = ArrayList<CompletableSource>()
        when {
            // Coordinates without an address: reverse-geocode them and store the resulting
            // proposal address as the pickup address.
            proposalDeeplink.pickupLatLng != null && proposalDeeplink.pickupAddress.isNullOrEmpty() -> {
                addressTasks.add(
                    reverseGeocode(proposalDeeplink.pickupLatLng!!.googleStyleLatLng, AddressType.PICKUP)
                        .doOnSuccess { proposalDeeplink.pickupAddress = it.proposalAddress }
                        .ignoreElement())
            }
            // An address without coordinates: geocode it and convert the first match into the
            // app's LatLng.
            proposalDeeplink.pickupLatLng == null && !proposalDeeplink.pickupAddress.isNullOrEmpty() -> {
                addressTasks.add(geocodeAddress(proposalDeeplink.pickupAddress!!)
                    .doOnSuccess { proposalDeeplink.pickupLatLng = LocationUtils2.fromGoogleLatLng(it) }
                    .ignoreElement())
            }
            // Neither given: the pickup is the current location and its reverse-geocoded address.
            // Both given: the pickup is left unchanged.
            proposalDeeplink.pickupLatLng == null -> {
                proposalDeeplink.pickupLatLng = currentLocation
                addressTasks.add(
                    reverseGeocode(currentLocation.googleStyleLatLng, AddressType.PICKUP)
                        .doOnSuccess { proposalDeeplink.pickupAddress = it.proposalAddress }
                        .ignoreElement())
            }
        }
        when {
            // Dropoff has no current-location fallback, so if both dropoff fields are missing, or
            // both are present, no dropoff task is added.
            proposalDeeplink.dropoffLatLng != null && proposalDeeplink.dropoffAddress.isNullOrEmpty() -> {
                addressTasks.add(reverseGeocode(proposalDeeplink.dropoffLatLng!!.googleStyleLatLng, AddressType.DROPOFF)
                    .doOnSuccess { proposalDeeplink.dropoffAddress = it.proposalAddress }
                    .ignoreElement())
            }
            proposalDeeplink.dropoffLatLng == null && !proposalDeeplink.dropoffAddress.isNullOrEmpty() -> {
                addressTasks.add(geocodeAddress(proposalDeeplink.dropoffAddress!!)
                    .doOnSuccess { proposalDeeplink.dropoffLatLng = LocationUtils2.fromGoogleLatLng(it) }
                    .ignoreElement())
            }
        }
        // With an empty task list, mergeArray completes at once, so a fully specified deeplink is
        // emitted unchanged; the first task error fails the whole Single.
        return Completable.mergeArray(*addressTasks.toTypedArray()).toSingle { proposalDeeplink }
    }

    private fun reverseGeocode(location: GoogleStyleLatLng, addressType: AddressType): Single<AddressEntity> {
        // Only the location and type from these params reach the AddressRequest; a new facade is
        // created for every lookup.
        return Single.create { emitter ->
            AddressResolverParams(location, addressType, false, null)
                .let { addressParams ->
                    AddressFinderFacade(context, NewestResultPolicy(true))
                        .find(
                            AddressRequest(addressParams.location, addressParams.addressType),
                            AddressResultCallback(emitter),
                            AddressErrorCallback {
                                // Finder errors are wrapped in GeocodeException, keeping the
                                // original error as cause and naming the coordinates that failed.
                                emitter.onError(GeocodeException("Failed to turn $location into an address", it))
                            }
                        )
                }
        }
    }

    private fun geocodeAddress(address: String): Single<GoogleStyleLatLng> {
        // Network or API errors reach the emitter through GeocodeErrorCallback as the raw
        // APIError, unlike empty responses, which are wrapped below.
        return Single.create<GoogleStyleLatLng> { emitter ->
            GoogleGeocodeRequest(address, ViaRiderApplication.getInstance().localizedResources.getString(R.string.string_google_maps_api_key))
                .createRequest(object : ResponseListener<GoogleGeocodeResponse> {
                    override fun onResponse(response: GoogleGeocodeResponse?) {
                        // Only the first geocoded match is used; a null response, an empty list or
                        // missing geometry fails the Single with a GeocodeException whose cause is
                        // null.
                        response?.geocodedAddressList?.firstOrNull()?.geometry?.location
                            ?.let { emitter.onSuccess(it.googleStyleLatLng) }
                            ?: emitter.onError(GeocodeException("Failed to turn $address into lat lng", null))
                    }
                }, GeocodeErrorCallback(emitter)).send()
        }
    }
}
