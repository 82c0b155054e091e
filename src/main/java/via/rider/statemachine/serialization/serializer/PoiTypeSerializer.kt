package via.rider.statemachine.serialization.serializer

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.SerializerProvider
import com.fasterxml.jackson.databind.ser.std.StdSerializer
import via.rider.frontend.entity.location.PoiType

/**
 * Writes a [PoiType] as its ordinal under PoiType's simple name, as PoiTypeDeserializer reads it.
 */
class PoiTypeSerializer : StdSerializer<PoiType>(PoiType::class.java) {
    override fun serialize(value: PoiType, gen: JsonGenerator, provider: SerializerProvider) {
        gen.writeStartObject()
        gen.writeNumberField(PoiType::class.java.simpleName, value.ordinal)
        gen.writeEndObject()
    }
}
