package via.smvvm.payload;

import alert.dialog.payload.AlertDialogPayload;

/**
 * A state payload that can carry a dialog for the state's view to show.
 */
public interface IPayloadWithAlertDialog {

    AlertDialogPayload getAlertDialogPayload();

    void setAlertDialogPayload(AlertDialogPayload alertDialogPayload);
}
