package via.smvvm.payload.dialog;

import alert.dialog.payload.AlertDialogPayload;

/**
 * Builds a message dialog payload: a message given as a string resource or as text, with the
 * default buttons and cancelable.
 */
public class AlertDialogPayloadBuilder {

    private final AlertDialogPayload.Builder builder = new AlertDialogPayload.Builder();

    public AlertDialogPayloadBuilder setMessageResId(int messageResId) {
        builder.message(messageResId);
        return this;
    }

    public AlertDialogPayloadBuilder setMessage(String message) {
        builder.message(message);
        return this;
    }

    public AlertDialogPayload build() {
        return builder.build();
    }
}
