/*
 * Holds one timeout value read from the timeout key; AppConfiguration keeps these in a map keyed
 * by string.
 */
package via.rider.frontend.entity.rider.configurations;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class ApiConfig implements Serializable {
    /**
     * Boxed, so null means no timeout was given.
     */
    private final Integer mTimeout;

    @JsonCreator
    public ApiConfig(@JsonProperty("timeout") Integer timeout) {
        mTimeout = timeout;
    }

    @JsonProperty("timeout")
    public Integer getTimeout() {
        return mTimeout;
    }
}
