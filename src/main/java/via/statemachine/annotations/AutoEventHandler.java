package via.statemachine.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import via.statemachine.Event;

/**
 * Lists the events an {@link via.statemachine.interfaces.IEventHandler} takes. The state machine
 * routes each dispatched event of these classes to the handler's method whose second parameter is
 * that event class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AutoEventHandler {
    Class<? extends Event>[] events();
}
