package via.rider.model.payments;

import androidx.annotation.Nullable;

/**
 * No payment nonce could be made. A cancel request code is set when the rider closed the payment
 * sheet (nothing went wrong); otherwise the cause tells what failed.
 */
public class NonceCreationException extends Exception {

    @Nullable
    private final Integer cancelRequestCode;

    public NonceCreationException(@Nullable Throwable cause, @Nullable Integer cancelRequestCode) {
        super(cause != null ? cause.getMessage() : "Nonce creation failed", cause);
        this.cancelRequestCode = cancelRequestCode;
    }

    @Nullable
    public Integer getCancelRequestCode() {
        return cancelRequestCode;
    }
}
