/*
 * Returns a login URL and a success flag together with the uuid, each bound to its JSON key in the
 * constructor and getters.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

public class GetSSOLoginUrlResponse extends BaseResponse {
    private final String mUrl;
    /**
     * Primitive, so with Jackson's default settings a missing "success" key reads as false.
     */
    private final boolean mSuccess;

    @JsonCreator
    public GetSSOLoginUrlResponse(@JsonProperty("uuid") String uuid,
                                  @JsonProperty("url") String url,
                                  @JsonProperty("success") boolean success) {
        super(uuid);
        mUrl = url;
        mSuccess = success;
    }

    @JsonProperty("url")
    public String getUrl() {
        return mUrl;
    }

    @JsonProperty("success")
    public boolean isSuccess() {
        return mSuccess;
    }
}
