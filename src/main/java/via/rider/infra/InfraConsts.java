package via.rider.infra;

/**
 * Values shared by the infrastructure modules.
 */
public final class InfraConsts {

    /**
     * Connect, read and write timeout of requests that set none of their own.
     */
    public static final int DEFAULT_TIMEOUT_IN_MILLIS = 30_000;

    private InfraConsts() {
    }
}
