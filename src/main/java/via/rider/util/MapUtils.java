package via.rider.util;

import java.util.Map;

/**
 * Map helpers the app's minimum API level lacks.
 */
public class MapUtils {

    /**
     * The value for {@code key}, or {@code defaultValue} when the map has none (or holds null).
     */
    public static <K, V> V getOrDefault(Map<K, V> map, K key, V defaultValue) {
        V value = map != null ? map.get(key) : null;
        return value != null ? value : defaultValue;
    }
}
