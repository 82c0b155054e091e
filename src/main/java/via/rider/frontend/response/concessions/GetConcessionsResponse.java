/*
 * Adds a list of concession ids to the concession settings that BaseConcessionsResponse carries;
 * Jackson parses all three values from one JSON answer.
 */
package via.rider.frontend.response.concessions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.rider.concessions.ConcessionSetting;
import via.rider.frontend.response.BaseConcessionsResponse;

public class GetConcessionsResponse extends BaseConcessionsResponse {
    private final List<Integer> mConcessionIds;

    @JsonCreator
    public GetConcessionsResponse(@JsonProperty("uuid") String uuid,
                                  @JsonProperty("concessions_settings") List<ConcessionSetting> concessionsSettings,
                                  @JsonProperty("concession_ids") List<Integer> concessionIds) {
        // The uuid and concessions_settings go to BaseConcessionsResponse, and only concession_ids
        // is kept here. The ids are boxed Integers, so a JSON null element stays null in the list.
        super(uuid, concessionsSettings);
        mConcessionIds = concessionIds;
    }

    @JsonProperty("concession_ids")
    public List<Integer> getConcessionIds() {
        return mConcessionIds;
    }
}
