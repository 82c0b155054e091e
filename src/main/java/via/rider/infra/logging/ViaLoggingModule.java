/*
 * Runs as an infra module: it builds the output class by reflection, initializes it with the
 * context and passes it with the tag prefix to ViaLogger.
 */
package via.rider.infra.logging;

import android.content.Context;

import via.rider.infra.InfraModule;

/**
 * Starts logging: creates the given {@link ViaLogger.LogOutput} (e.g. {@link ViaLogger.FileLogger})
 * and prefixes every log tag with tagPrefix.
 */
public class ViaLoggingModule implements InfraModule {

    private final Class<? extends ViaLogger.LogOutput> outputClass;
    private final String tagPrefix;

    public ViaLoggingModule(Class<? extends ViaLogger.LogOutput> outputClass, String tagPrefix) {
        this.outputClass = outputClass;
        this.tagPrefix = tagPrefix;
    }

    @Override
    public void start(Context context) {
        ViaLogger.LogOutput output = null;
        if (outputClass != null) {
            try {
                // The output class needs a no-argument constructor reachable by reflection.
                output = outputClass.getDeclaredConstructor().newInstance();
                output.init(context);
            } catch (ReflectiveOperationException e) {
                android.util.Log.e("ViaLoggingModule", "can't create " + outputClass.getName(), e);
                output = null;
            }
        }
        // Runs even when no output was made, so the tag prefix still applies and lines go to
        // logcat only.
        ViaLogger.configure(output, tagPrefix);
    }
}
