package via.rider.infra.utils;

/**
 * Null-safe helpers. The resolve methods read a chain of getters through a {@link Supplier}: a
 * null anywhere in the chain (a NullPointerException while reading it) gives the fallback instead
 * of a crash.
 */
public final class ObjectUtils {

    private ObjectUtils() {
    }

    /**
     * The supplied value, or defaultValue when it is null or reading it fails on a null link.
     */
    public static <T> T resolveOrElse(Supplier<T> supplier, T defaultValue) {
        try {
            T value = supplier.get();
            return value != null ? value : defaultValue;
        } catch (NullPointerException | IndexOutOfBoundsException e) {
            return defaultValue;
        }
    }

    public static <T> T resolveOrNull(Supplier<T> supplier) {
        return resolveOrElse(supplier, null);
    }

    public static <T> Optional<T> resolve(Supplier<T> supplier) {
        return Optional.ofNullable(resolveOrNull(supplier));
    }

    /**
     * Whether object is an instance of (a subclass or implementation of) one of the classes.
     */
    public static boolean isInstanceOfAny(Object object, Class<?>... classes) {
        if (object == null || classes == null) {
            return false;
        }
        for (Class<?> clazz : classes) {
            if (clazz != null && clazz.isInstance(object)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether object's own class is one of the classes (subclasses do not count).
     */
    public static boolean isExactInstanceOfAny(Object object, Class<?>... classes) {
        if (object == null || classes == null) {
            return false;
        }
        for (Class<?> clazz : classes) {
            if (object.getClass().equals(clazz)) {
                return true;
            }
        }
        return false;
    }

    public static boolean safeEquals(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }
}
