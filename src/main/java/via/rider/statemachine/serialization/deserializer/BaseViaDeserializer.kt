package via.rider.statemachine.serialization.deserializer

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.deser.std.StdDeserializer

/**
 * Base of the deserializers of the state machine's saved payloads, with helpers that read one
 * value of a JSON object and fall back to a default when it is missing or null.
 */
abstract class BaseViaDeserializer<T>(valueClass: Class<T>) : StdDeserializer<T>(valueClass) {

    protected fun readString(jsonObject: JsonNode?, key: String, defaultValue: String?): String? {
        val node = jsonObject?.get(key)
        return if (node == null || node.isNull) defaultValue else node.asText()
    }

    protected fun readInt(jsonObject: JsonNode?, key: String, defaultValue: Int): Int {
        val node = jsonObject?.get(key)
        return if (node == null || node.isNull) defaultValue else node.asInt(defaultValue)
    }

    protected fun readLong(jsonObject: JsonNode?, key: String, defaultValue: Long): Long {
        val node = jsonObject?.get(key)
        return if (node == null || node.isNull) defaultValue else node.asLong(defaultValue)
    }

    protected fun readBoolean(jsonObject: JsonNode?, key: String, defaultValue: Boolean): Boolean {
        val node = jsonObject?.get(key)
        return if (node == null || node.isNull) defaultValue else node.asBoolean(defaultValue)
    }
}
