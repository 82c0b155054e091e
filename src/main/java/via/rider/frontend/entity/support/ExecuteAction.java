/*
 * Pairs an ActionDetailsType, naming the kind of action, with ExecuteActionParameters that hold
 * the phone number, e-mail address or URL the action needs.
 */
package via.rider.frontend.entity.support;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.entity.support.enums.ActionDetailsType;

public class ExecuteAction implements Serializable {
    /**
     * By default Jackson maps action_details_type to the enum by exact constant name, so the JSON
     * text must match one such as ActionDetailsWeb.
     */
    private final ActionDetailsType mActionDetailsType;
    private final ExecuteActionParameters mExecuteActionParameters;

    @JsonCreator
    public ExecuteAction(@JsonProperty("action_details_type") ActionDetailsType actionDetailsType,
                         @JsonProperty("execute_action_parameters") ExecuteActionParameters executeActionParameters) {
        mActionDetailsType = actionDetailsType;
        mExecuteActionParameters = executeActionParameters;
    }

    @JsonProperty("action_details_type")
    public ActionDetailsType getActionDetailsType() {
        return mActionDetailsType;
    }

    @JsonProperty("execute_action_parameters")
    public ExecuteActionParameters getExecuteActionParameters() {
        return mExecuteActionParameters;
    }
}
