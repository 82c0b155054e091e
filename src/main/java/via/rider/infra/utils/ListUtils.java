package via.rider.infra.utils;

import java.util.Collection;
import java.util.List;

/**
 * Null-safe list helpers.
 */
public final class ListUtils {

    private ListUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static int safeSize(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    /**
     * Equal lists (same elements in the same order), with two nulls counting as equal.
     */
    public static boolean safeEquals(List<?> first, List<?> second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * Whether list holds none of the candidates (an empty or null list holds none).
     */
    public static boolean listDoesNotContainAny(Collection<?> list, Collection<?> candidates) {
        if (isEmpty(list) || isEmpty(candidates)) {
            return true;
        }
        for (Object candidate : candidates) {
            if (list.contains(candidate)) {
                return false;
            }
        }
        return true;
    }
}
