package via.rider.infra.frontend.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Common part of every server response: the request id the server gave it.
 */
public class BaseResponse implements Serializable {

    private final String mUuid;

    public BaseResponse(@JsonProperty("uuid") String uuid) {
        mUuid = uuid;
    }

    @JsonProperty("uuid")
    public String getUuid() {
        return mUuid;
    }
}
