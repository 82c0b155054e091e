/*
 * Adapts an address-finder listener into a Single emitter, so a found address entity becomes the
 * Single's success value.
 */
package via.rider.util

import io.reactivex.SingleEmitter
import via.rider.model.AddressEntity
import via.rider.util.address.finder.AddressResult
import via.rider.util.address.finder.base.AddressResultListener

class AddressResultCallback(private val emitter: SingleEmitter<AddressEntity>): AddressResultListener {

    override fun onResult(result: AddressResult) {
        // A result without an address entity emits nothing, and the Single stays pending.
        result.addressEntity?.let(emitter::onSuccess)
    }
}
