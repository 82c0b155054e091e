package via.statemachine.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import via.statemachine.Event;

/**
 * Lists the events an {@link via.statemachine.analytics.EventAnalyticsLog} reports; the
 * {@link via.statemachine.interfaces.IEventAnalyticsHandler} maps those events to the log.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AutoEventAnalytics {
    Class<? extends Event>[] events();
}
