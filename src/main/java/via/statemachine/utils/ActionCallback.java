package via.statemachine.utils;

/**
 * Called back with the result of an action.
 */
public interface ActionCallback<T> {
    void call(T value);
}
