package via.rider.managers;

import androidx.annotation.Nullable;

import via.rider.callbacks.SearchResultListener;

/**
 * Hands the result of the web payment flow (the chosen payment method's nonce, or a cancel) to
 * the screen that started the flow. The screen registers its listener before it starts the flow;
 * the flow's screen reads it when the rider is done.
 */
public class PaymentMethodManager {

    private static PaymentMethodManager instance;

    private SearchResultListener listener;

    private PaymentMethodManager() {
    }

    public static synchronized PaymentMethodManager getInstance() {
        if (instance == null) {
            instance = new PaymentMethodManager();
        }
        return instance;
    }

    /**
     * Replaces the listener of an earlier flow.
     */
    public synchronized void setListener(@Nullable SearchResultListener listener) {
        this.listener = listener;
    }

    @Nullable
    public synchronized SearchResultListener getListener() {
        return listener;
    }
}
