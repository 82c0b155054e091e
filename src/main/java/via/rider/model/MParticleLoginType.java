package via.rider.model;

/**
 * How the rider came to be logged in, as reported to mParticle.
 */
public enum MParticleLoginType {
    SIGNIN("signin"),
    SIGNUP("signup"),
    AUTO("auto");

    private final String value;

    MParticleLoginType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
