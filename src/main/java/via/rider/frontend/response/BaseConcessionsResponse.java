package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.rider.concessions.ConcessionSetting;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * Common part of the concession answers: the rider's concession settings. The list can be
 * replaced, as the concessions screen does when it puts its own wheelchair row first.
 */
public abstract class BaseConcessionsResponse extends BaseResponse {

    private List<ConcessionSetting> mConcessionsSettings;

    protected BaseConcessionsResponse(String uuid, List<ConcessionSetting> concessionsSettings) {
        super(uuid);
        mConcessionsSettings = concessionsSettings;
    }

    @JsonProperty("concessions_settings")
    public List<ConcessionSetting> getConcessionsSettings() {
        return mConcessionsSettings;
    }

    @JsonProperty("concessions_settings")
    public void setConcessionsSettings(List<ConcessionSetting> concessionsSettings) {
        mConcessionsSettings = concessionsSettings;
    }
}
