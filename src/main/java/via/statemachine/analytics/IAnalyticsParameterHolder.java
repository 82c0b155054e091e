package via.statemachine.analytics;

import java.util.HashMap;

/**
 * An object kept in the {@link AnalyticsContext} whose parameters are added to every report of
 * the log it is kept for.
 */
public interface IAnalyticsParameterHolder {
    HashMap<String, String> getAnalyticsParameters();
}
