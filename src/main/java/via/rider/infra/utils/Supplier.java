package via.rider.infra.utils;

/**
 * Supplies a value; used to read a chain of getters lazily, see {@link ObjectUtils}.
 */
public interface Supplier<T> {
    T get();
}
