package via.rider.callbacks3;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * General dataSource callback.
 *
 * @param <T> - the type of retrieved item.
 */
public interface ListCallback<T> {

    /**
     * The list may be null, so implementations must handle null as well as an empty list.
     */
    void onItemsLoaded(@Nullable List<T> item);
}
