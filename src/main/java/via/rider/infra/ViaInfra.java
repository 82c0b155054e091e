package via.rider.infra;

import android.content.Context;

/**
 * Entry point of the infrastructure: starts its modules (logging, network …) with the
 * application context.
 */
public final class ViaInfra {

    private ViaInfra() {
    }

    public static void start(Context context, InfraModule module) {
        module.start(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }
}
