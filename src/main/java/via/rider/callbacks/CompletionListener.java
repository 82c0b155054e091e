package via.rider.callbacks;

/**
 * A Listener interface to be used when a calling object needs to know when a component has
 * completed.
 */
public interface CompletionListener {
    /**
     * Carries no result or error, and reports only that the component completed.
     */
    void onComplete();
}
