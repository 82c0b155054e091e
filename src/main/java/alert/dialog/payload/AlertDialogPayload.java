/*
 * Immutable value holding a dialog's message as a resource id and/or a text, two button-label
 * resource ids and a cancelable flag. Jackson creates it through the annotated constructor and
 * writes it out through the annotated getters, which use the same five property names, so a
 * payload read back from its own JSON equals the original. equals and hashCode both cover all five
 * fields. The nested Builder collects values in any order, and build() passes them to the
 * constructor.
 */
package alert.dialog.payload;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Objects;

/**
 * A dialog a state asks its view to show: the message (a string resource or a text), the
 * positive and negative button labels (string resources, 0 for no button) and whether it can be
 * cancelled.
 */
public class AlertDialogPayload implements Serializable {

    /**
     * Both messageResId and message can be set at once; nothing in this class chooses between
     * them.
     */
    private final int messageResId;
    private final String message;
    private final int positiveButtonResId;
    private final int negativeButtonResId;
    private final boolean cancelable;

    /**
     * With Jackson's default settings, a missing int key reads as 0 and a missing "cancelable"
     * reads as false, which differs from the Builder's default of true.
     */
    @JsonCreator
    public AlertDialogPayload(@JsonProperty("messageResId") int messageResId,
                              @JsonProperty("message") String message,
                              @JsonProperty("positiveButtonResId") int positiveButtonResId,
                              @JsonProperty("negativeButtonResId") int negativeButtonResId,
                              @JsonProperty("cancelable") boolean cancelable) {
        this.messageResId = messageResId;
        this.message = message;
        this.positiveButtonResId = positiveButtonResId;
        this.negativeButtonResId = negativeButtonResId;
        this.cancelable = cancelable;
    }

    /**
     * Each getter's property name matches its constructor parameter, which is what lets the JSON
     * round-trip.
     */
    @JsonProperty("messageResId")
    public int getMessageResId() {
        return messageResId;
    }

    @JsonProperty("message")
    public String getMessage() {
        return message;
    }

    @JsonProperty("positiveButtonResId")
    public int getPositiveButtonResId() {
        return positiveButtonResId;
    }

    @JsonProperty("negativeButtonResId")
    public int getNegativeButtonResId() {
        return negativeButtonResId;
    }

    @JsonProperty("cancelable")
    public boolean isCancelable() {
        return cancelable;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // This check uses instanceof rather than getClass, so an instance of a subclass is not
        // rejected here.
        if (!(o instanceof AlertDialogPayload)) {
            return false;
        }
        AlertDialogPayload that = (AlertDialogPayload) o;
        // The ints and the boolean are compared with ==, and message with Objects.equals, so two
        // payloads that both lack a text can still be equal.
        return messageResId == that.messageResId && positiveButtonResId == that.positiveButtonResId
                && negativeButtonResId == that.negativeButtonResId && cancelable == that.cancelable
                && Objects.equals(message, that.message);
    }

    @Override
    public int hashCode() {
        // The hash is built from the same five fields as equals, so equal payloads always get
        // equal hashes.
        return Objects.hash(messageResId, message, positiveButtonResId, negativeButtonResId, cancelable);
    }

    @Override
    public String toString() {
        return "AlertDialogPayload{messageResId=" + messageResId + ", message=" + message + ", positive=" + positiveButtonResId
                + ", negative=" + negativeButtonResId + ", cancelable=" + cancelable + '}';
    }

    /**
     * Builds a dialog payload; without buttons set the dialog has none, and it is cancelable
     * unless told otherwise.
     */
    public static class Builder {
        private int messageResId;
        private String message;
        private int positiveButtonResId;
        private int negativeButtonResId;
        /**
         * Calling cancelable(false) is the only way a built dialog becomes non-cancelable.
         */
        private boolean cancelable = true;

        /**
         * The two message overloads set separate fields and neither clears the other, so
         * message(5).message("Hi") builds a payload that carries both.
         */
        public Builder message(int messageResId) {
            this.messageResId = messageResId;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder positiveButton(int positiveButtonResId) {
            this.positiveButtonResId = positiveButtonResId;
            return this;
        }

        public Builder negativeButton(int negativeButtonResId) {
            this.negativeButtonResId = negativeButtonResId;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * build() can be called repeatedly, and each call makes a new payload from the builder's
         * current values; changing the builder afterwards does not alter payloads already built.
         */
        public AlertDialogPayload build() {
            return new AlertDialogPayload(messageResId, message, positiveButtonResId, negativeButtonResId, cancelable);
        }
    }
}
