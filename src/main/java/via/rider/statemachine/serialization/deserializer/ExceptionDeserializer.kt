/*
 * Rebuilds an Exception from a JSON tree by reading a class name and a message, then calling that
 * class's constructor that takes one String through reflection. If no class name is stored,
 * Exception's own name is passed as the default.
 */
package via.rider.statemachine.serialization.deserializer

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

class ExceptionDeserializer : BaseViaDeserializer<Exception>(Exception::class.java) {
    override fun deserialize(
        p: JsonParser,
        ctxt: DeserializationContext
    ): Exception {
        val jsonObject = p.codec.readTree<JsonNode>(p)

        val exceptionClassName = readString(
            jsonObject,
            "EXCEPTION_CLASS_NAME",
            Exception::class.java.name
        )
        val exceptionMessage = readString(jsonObject, "EXCEPTION_MESSAGE", null)

        // Any failure is rethrown as an IOException carrying the failure's message and cause.
        // Failures include an unknown class, a class with no public String constructor, or a class
        // that is not an Exception.
        try {
            val exceptionClass = Class.forName(exceptionClassName)
            val constructor = exceptionClass.getConstructor(String::class.java)
            return constructor.newInstance(exceptionMessage) as Exception
        } catch (e: Exception) {
            throw IOException(e.message, e.cause)
        }
    }
}
