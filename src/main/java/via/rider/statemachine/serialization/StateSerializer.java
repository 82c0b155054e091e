package via.rider.statemachine.serialization;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;

import via.rider.frontend.entity.location.PoiType;
import via.rider.statemachine.serialization.deserializer.ExceptionDeserializer;
import via.rider.statemachine.serialization.deserializer.PoiTypeDeserializer;
import via.rider.statemachine.serialization.serializer.ExceptionSerializer;
import via.rider.statemachine.serialization.serializer.PoiTypeSerializer;
import via.statemachine.State;

/**
 * Turns a state into JSON and back, so the machine can be saved and resumed. A state is written
 * as its class, its payload's class and the payload (with the Jackson annotations of the payload
 * classes); it is read back as the state class and the payload, from which the machine builds the
 * state again.
 */
public final class StateSerializer {

    private static final String KEY_STATE_CLASS = "stateClass";
    private static final String KEY_PAYLOAD_CLASS = "payloadClass";
    private static final String KEY_PAYLOAD = "payload";

    private final ObjectMapper mObjectMapper;

    public StateSerializer() {
        SimpleModule module = new SimpleModule("StateMachineModule");
        module.addSerializer(Exception.class, new ExceptionSerializer());
        module.addDeserializer(Exception.class, new ExceptionDeserializer());
        module.addSerializer(PoiType.class, new PoiTypeSerializer());
        module.addDeserializer(PoiType.class, new PoiTypeDeserializer());

        mObjectMapper = new ObjectMapper();
        mObjectMapper.registerModule(module);
        mObjectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mObjectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
    }

    public ObjectMapper getObjectMapper() {
        return mObjectMapper;
    }

    public String serialize(State state) throws IOException {
        ObjectNode root = mObjectMapper.createObjectNode();
        root.put(KEY_STATE_CLASS, state.getClass().getName());
        Object payload = state.getPayload();
        if (payload != null) {
            root.put(KEY_PAYLOAD_CLASS, payload.getClass().getName());
            root.set(KEY_PAYLOAD, mObjectMapper.valueToTree(payload));
        }
        return mObjectMapper.writeValueAsString(root);
    }

    /**
     * Reads back what {@link #serialize} wrote.
     *
     * @throws IOException if the JSON cannot be read or names a class that does not exist (any more)
     */
    public SerializedState deserialize(String json) throws IOException {
        JsonNode root = mObjectMapper.readTree(json);
        try {
            Class<? extends State> stateClass =
                    Class.forName(root.get(KEY_STATE_CLASS).asText()).asSubclass(State.class);
            Object payload = null;
            JsonNode payloadClassNode = root.get(KEY_PAYLOAD_CLASS);
            if (payloadClassNode != null && !payloadClassNode.isNull()) {
                Class<?> payloadClass = Class.forName(payloadClassNode.asText());
                payload = mObjectMapper.treeToValue(root.get(KEY_PAYLOAD), payloadClass);
            }
            return new SerializedState(stateClass, payload);
        } catch (ClassNotFoundException | ClassCastException | NullPointerException e) {
            throw new IOException("Saved state cannot be read: " + e.getMessage(), e);
        }
    }

    /**
     * A state read back: the class to build and its payload (null when it had none).
     */
    public static final class SerializedState {
        private final Class<? extends State> mStateClass;
        private final Object mPayload;

        SerializedState(Class<? extends State> stateClass, Object payload) {
            mStateClass = stateClass;
            mPayload = payload;
        }

        public Class<? extends State> getStateClass() {
            return mStateClass;
        }

        public Object getPayload() {
            return mPayload;
        }
    }
}
