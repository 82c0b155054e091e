package mvvm.statemachine;

import via.statemachine.State;

/**
 * A state in which nothing is shown or done; views skip their state work for it.
 */
public class NoOpState extends State<Object> {

    @Override
    public Class getPayloadClassType() {
        return null;
    }
}
