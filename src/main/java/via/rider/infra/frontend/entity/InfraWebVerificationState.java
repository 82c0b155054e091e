package via.rider.infra.frontend.entity;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Where a web verification step runs: the environment and the stage of the verification flow.
 */
public class InfraWebVerificationState implements Serializable {

    private final String env;
    private final String stage;

    @JsonCreator
    public InfraWebVerificationState(@JsonProperty("env") String env,
                                     @JsonProperty("stage") String stage) {
        this.env = env;
        this.stage = stage;
    }

    @JsonProperty("env")
    public String getEnv() {
        return env;
    }

    @JsonProperty("stage")
    public String getStage() {
        return stage;
    }
}
