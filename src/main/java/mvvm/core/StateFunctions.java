package mvvm.core;

import lib.viewmodel.ViewModelInterface;

/**
 * Functions that read a value from a state, or from a state seen through one of its interfaces.
 */
public final class StateFunctions {

    private StateFunctions() {
    }

    public interface StateFunction<S, R> extends ViewModelInterface.StateMapper<S, R> {
        R apply(S castState);

        @Override
        default R map(S state) {
            return apply(state);
        }
    }

    public interface InterfaceFunction<I, R> extends ViewModelInterface.StateInterfaceMapper<I, R> {
        R apply(I castStateInterface);

        @Override
        default R map(I obj) {
            return apply(obj);
        }
    }
}
