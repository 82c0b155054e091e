/*
 * Tells how a support action runs: an ActionListType, optional SupportActionParameters for its
 * view, and a URL.
 */
package via.rider.frontend.entity.support;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.entity.support.enums.ActionListType;

public class SupportActionInfo implements Serializable {
    /**
     * Read from action_type; Jackson matches the text to a constant name such as ActionTypeWeb,
     * and by default an unknown name fails deserialization.
     */
    private final ActionListType mActionType;
    private final SupportActionParameters mActionParameters;
    /**
     * Nullable; set only when the JSON carries a url key.
     */
    private final String mUrl;

    @JsonCreator
    public SupportActionInfo(@JsonProperty("action_type") ActionListType actionType,
                             @JsonProperty("action_parameters") SupportActionParameters actionParameters,
                             @JsonProperty("url") String url) {
        mActionType = actionType;
        mActionParameters = actionParameters;
        mUrl = url;
    }

    @JsonProperty("action_type")
    public ActionListType getActionType() {
        return mActionType;
    }

    @JsonProperty("action_parameters")
    public SupportActionParameters getActionParameters() {
        return mActionParameters;
    }

    @JsonProperty("url")
    public String getUrl() {
        return mUrl;
    }
}
