package via.rider.infra;

import android.content.Context;

/**
 * Entry point of the infrastructure: starts its modules (logging, network …) with the
 * application context.
 */
public final class ViaInfra {

    private static volatile Context sApplicationContext;

    private ViaInfra() {
    }

    public static void start(Context context, InfraModule module) {
        Context applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sApplicationContext = applicationContext;
        module.start(applicationContext);
    }

    /**
     * The application context the modules were started with, or null before the first start.
     */
    public static Context getApplicationContext() {
        return sApplicationContext;
    }
}
