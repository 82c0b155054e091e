/*
 * Turns a stored integer back into the PoiType constant at that position. The integer is read
 * under the key equal to PoiType's simple name, with 0 as the default.
 */
package via.rider.statemachine.serialization.deserializer

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonNode
import via.rider.frontend.entity.location.PoiType

/**
 * Reads a [PoiType] stored by its ordinal.
 */
class PoiTypeDeserializer : BaseViaDeserializer<PoiType>(PoiType::class.java) {
    override fun deserialize(
        p: JsonParser,
        ctxt: DeserializationContext
    ): PoiType {
        val jsonObject = p.codec.readTree<JsonNode>(p)

        val hiddenPoiTypeToReturn =
            readInt(jsonObject, PoiType::class.java.simpleName, 0)

        val allPoiTypes = PoiType.values()

        // values() lists constants in declaration order, so 2 yields the third declared one. The
        // stored number must be between 0 and the count minus one.
        return allPoiTypes[hiddenPoiTypeToReturn]
    }
}
