/*
 * Wraps the server's list of support actions: Jackson reads the uuid and actions keys through the
 * constructor, and getActions writes the list back under the same key.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.support.SupportAction;
import via.rider.infra.frontend.response.BaseResponse;

public class GetSupportActionsListResponse extends BaseResponse {
    private final List<SupportAction> mActions;

    @JsonCreator
    public GetSupportActionsListResponse(@JsonProperty("uuid") String uuid,
                                         @JsonProperty("actions") List<SupportAction> actions) {
        super(uuid);
        mActions = actions;
    }

    /**
     * Returns the stored list reference, or null if the JSON had no actions key.
     */
    @JsonProperty("actions")
    public List<SupportAction> getActions() {
        return mActions;
    }
}
