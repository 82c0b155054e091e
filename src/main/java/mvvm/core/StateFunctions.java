package mvvm.core;

/**
 * Functions that read a value from a state, or from a state seen through one of its interfaces.
 */
public final class StateFunctions {

    private StateFunctions() {
    }

    public interface StateFunction<S, R> {
        R apply(S castState);
    }

    public interface InterfaceFunction<I, R> {
        R apply(I castStateInterface);
    }
}
