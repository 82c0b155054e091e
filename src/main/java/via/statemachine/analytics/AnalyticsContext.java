package via.statemachine.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Values collected along a flow for a later analytics report, kept per log class. Values that
 * are {@link IAnalyticsParameterHolder}s add their parameters to each report of that log.
 */
public final class AnalyticsContext {

    private static final AnalyticsContext sInstance = new AnalyticsContext();

    private final Map<Class<?>, Map<String, Object>> mComplexParameters = new HashMap<>();

    private AnalyticsContext() {
    }

    public static AnalyticsContext getInstance() {
        return sInstance;
    }

    public synchronized void addComplexParameterToLog(Class<?> logClass, String key, Object value) {
        Map<String, Object> parameters = mComplexParameters.get(logClass);
        if (parameters == null) {
            parameters = new HashMap<>();
            mComplexParameters.put(logClass, parameters);
        }
        parameters.put(key, value);
    }

    /**
     * The value kept for the log under key, or null.
     */
    public synchronized Object getComplexParameterForAnalyticsLog(Class<?> logClass, String key) {
        Map<String, Object> parameters = mComplexParameters.get(logClass);
        return parameters != null ? parameters.get(key) : null;
    }

    /**
     * The parameters of the {@link IAnalyticsParameterHolder}s kept for the log.
     */
    synchronized Map<String, String> getHolderParameters(Class<?> logClass) {
        Map<String, String> result = new HashMap<>();
        Map<String, Object> parameters = mComplexParameters.get(logClass);
        if (parameters != null) {
            for (Object value : parameters.values()) {
                if (value instanceof IAnalyticsParameterHolder) {
                    Map<String, String> holderParameters = ((IAnalyticsParameterHolder) value).getAnalyticsParameters();
                    if (holderParameters != null) {
                        result.putAll(holderParameters);
                    }
                }
            }
        }
        return result;
    }
}
