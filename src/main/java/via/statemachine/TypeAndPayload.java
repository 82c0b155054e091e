/*
 * Base for objects that carry a typed payload. Instances are made by reflection, and a payload is
 * stored only after it passes a type check and then a content check. A flag records that
 * construction went through a builder: Event.Builder calls create, then setPayload, then
 * markAsCreatedByBuilder, and throwIfNotCreatedByBuilder tests that flag later. Equality depends
 * only on the concrete class, and toString renders an indented block.
 */
package via.statemachine;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.lang.reflect.InvocationTargetException;

import via.statemachine.exceptions.IllegalPayloadException;
import via.statemachine.exceptions.InstantiationWithoutBuilderException;
import via.statemachine.exceptions.ReflectionException;
import via.rider.infra.utils.ObjectUtils;
import via.statemachine.utils.TimeUtils;

public abstract class TypeAndPayload<Payload> {
    @JsonProperty("mPayload")
    private Payload mPayload = null;
    /**
     * Stays false until markAsCreatedByBuilder sets it, and as a JSON property it is kept through
     * serialization.
     */
    @JsonProperty("mIsCreatedByBuilder")
    private boolean mIsCreatedByBuilder = false;

    protected TypeAndPayload() {
    }

    private Boolean isSameClass(Object object) {
        return object.getClass().equals(getClass());
    }

    static <T extends TypeAndPayload> T create(Class<T> typeClass) {
        return createWithReflection(typeClass);
    }

    public static <T extends TypeAndPayload> T createWithReflection(Class<T> typeClass) {
        try {
            // Looks the class up again by name and calls its public no-argument constructor, which
            // a non-static inner class lacks. All five reflective failures are wrapped in
            // ReflectionException, which the method does not declare.
            return (T) Class.forName(typeClass.getName()).getConstructor().newInstance();
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException | InstantiationException e) {
            throw new ReflectionException("ReflectionException. if your class is an inner class, make it public static.\n" + e.getMessage(), e, false);
        }
    }

    @Override
    public boolean equals(Object object) {
        // Any two instances of the exact same runtime class are equal, whatever their payloads.
        // isSameClass dereferences the argument, and Boolean.FALSE is the fallback handed to
        // resolveOrElse.
        return (Boolean) ObjectUtils.resolveOrElse(() -> isSameClass(object), Boolean.FALSE);
    }

    public abstract Class getPayloadClassType();

    public boolean isPayloadRequired() {
        return false;
    }

    @JsonIgnore
    public Payload getPayload() {
        return mPayload;
    }

    void markAsCreatedByBuilder() {
        mIsCreatedByBuilder = true;
    }

    /**
     * The type check runs before the content check, and the field is assigned only after both
     * pass, so a rejected payload leaves the previous one in place; Event's type check lets null
     * through.
     */
    void setPayload(Payload payload) throws IllegalPayloadException {
        validatePayloadType(payload);
        validatePayloadContent(payload);
        mPayload = payload;
    }

    /**
     * check if the payload type is matching the payload class type
     *
     * @param payload the payload
     */
    protected abstract void validatePayloadType(Payload payload);

    /**
     * check the payload content using a customized check
     *
     * @param payload the payload
     * @throws IllegalPayloadException if the content is not valid
     */
    protected abstract void validatePayloadContent(Payload payload) throws IllegalPayloadException;

    void throwIfNotCreatedByBuilder() throws InstantiationWithoutBuilderException {
        if (!mIsCreatedByBuilder) {
            throw new InstantiationWithoutBuilderException("Object " + getClass().getName() + " was not created by builder. use State.Builder or Event.Builder", false);
        }
    }

    @Override
    public String toString() {
        return toStringWithIndentation(0);
    }

    public String toStringWithIndentation(int indentation) {

        StringBuilder identationBuilder = new StringBuilder();
        for (int i = 0; i < indentation; i++) {
            identationBuilder.append(" ");
        }

        // Only State instances get the IsReused line.
        String isReusedString = this instanceof State ? identationBuilder + "    IsReused: " + ((State) this).isReused() + "\n" : "";

        String payloadTypeName = "Void";
        // When getPayloadClassType returns null, getSimpleName throws NullPointerException, which
        // is swallowed, so the label stays Void.
        try {
            payloadTypeName = getPayloadClassType().getSimpleName();
        } catch (NullPointerException ex) {
        }

        StringBuilder representation = new StringBuilder();
        // Each inner line gets the caller's indentation plus four spaces, so indentation 2 puts
        // six spaces before "Type:", and the opening brace gets no prefix. The timestamp is the
        // time of formatting, not of creation.
        representation
                .append("{\n")
                .append(identationBuilder).append("    Type: ").append(getClass().getName()).append("\n")
                .append(identationBuilder).append("    Payload: ").append(payloadTypeName).append(": ").append(mPayload != null ? mPayload.toString() : "null").append("\n")
                .append(isReusedString)
                .append(identationBuilder).append("    Timestamp: ").append(TimeUtils.getReadableCurrentTime()).append("\n")
                .append(identationBuilder).append("}");
        return representation.toString();
    }
}
