/*
 * A read-only wrapper in which a null value means absent. The private constructor gets null only
 * for EMPTY, since of rejects null and ofNullable returns EMPTY for it, so every empty Optional is
 * that one instance.
 */
package via.rider.infra.utils;

import java.util.NoSuchElementException;
import java.util.function.Function;

/**
 * A value that may be absent.
 */
public final class Optional<T> {

    private static final Optional<?> EMPTY = new Optional<>(null);

    private final T value;

    private Optional(T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> Optional<T> empty() {
        // The unchecked cast is sound because EMPTY holds no value, so no caller can read a value
        // of the wrong type from it.
        return (Optional<T>) EMPTY;
    }

    /**
     * @throws NullPointerException if value is null
     */
    public static <T> Optional<T> of(T value) {
        if (value == null) {
            throw new NullPointerException("Optional.of(null)");
        }
        return new Optional<>(value);
    }

    public static <T> Optional<T> ofNullable(T value) {
        return value == null ? empty() : new Optional<>(value);
    }

    public boolean isPresent() {
        return value != null;
    }

    /**
     * @throws NoSuchElementException if no value is present
     */
    public T get() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }

    public T orElse(T other) {
        return value != null ? value : other;
    }

    public <R> Optional<R> map(Function<? super T, ? extends R> mapper) {
        // The mapper is not called when empty, and a mapper returning null gives an empty result.
        return value == null ? empty() : ofNullable(mapper.apply(value));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Optional)) {
            return false;
        }
        Object other = ((Optional<?>) obj).value;
        // Equal when both are empty or the values are equal, so ofNullable("a") equals of("a").
        return value == null ? other == null : value.equals(other);
    }

    @Override
    public int hashCode() {
        // Matches equals: every empty Optional hashes to 0.
        return value == null ? 0 : value.hashCode();
    }

    @Override
    public String toString() {
        return value == null ? "Optional.empty" : "Optional[" + value + "]";
    }
}
