/*
 * Carries a share configuration as an untyped string-to-object map, so Jackson fills values with
 * whatever JSON types appear, such as strings, numbers, booleans, nested maps or lists; callers
 * must check and cast each value.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import via.rider.infra.frontend.response.BaseResponse;

public class GetConfigurationResponse extends BaseResponse {
    private final Map<String, Object> mShareConfiguration;

    @JsonCreator
    public GetConfigurationResponse(@JsonProperty("uuid") String uuid,
                                    @JsonProperty("share_configuration") Map<String, Object> shareConfiguration) {
        super(uuid);
        mShareConfiguration = shareConfiguration;
    }

    @JsonProperty("share_configuration")
    public Map<String, Object> getShareConfiguration() {
        return mShareConfiguration;
    }
}
