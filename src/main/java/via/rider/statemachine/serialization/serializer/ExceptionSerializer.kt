package via.rider.statemachine.serialization.serializer

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.SerializerProvider
import com.fasterxml.jackson.databind.ser.std.StdSerializer

/**
 * Writes an exception as its class name and message, which is what ExceptionDeserializer reads
 * back (through the class's String constructor).
 */
class ExceptionSerializer : StdSerializer<Exception>(Exception::class.java) {
    override fun serialize(value: Exception, gen: JsonGenerator, provider: SerializerProvider) {
        gen.writeStartObject()
        gen.writeStringField("EXCEPTION_CLASS_NAME", value.javaClass.name)
        gen.writeStringField("EXCEPTION_MESSAGE", value.message)
        gen.writeEndObject()
    }
}
