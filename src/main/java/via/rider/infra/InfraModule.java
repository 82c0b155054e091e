package via.rider.infra;

import android.content.Context;

/**
 * A part of the infrastructure that {@link ViaInfra#start} sets up once for the application.
 */
public interface InfraModule {
    void start(Context context);
}
