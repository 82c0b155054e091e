package via.rider.callbacks;

/**
 * An interface for when a refresh has occurred.
 */
public interface RefreshListener {
    /**
     * This is only a signal, and each receiver decides what to reload.
     */
    void onRefresh();
}
