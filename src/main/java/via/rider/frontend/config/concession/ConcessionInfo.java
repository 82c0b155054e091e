package via.rider.frontend.config.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The concession the app configuration offers as a toggle on the map: which concession it is and
 * whether the map shows its toggle.
 */
public class ConcessionInfo implements Serializable {

    private final Integer mConcessionId;
    private final Boolean mShowOnMap;

    @JsonCreator
    public ConcessionInfo(@JsonProperty("concession_id") Integer concessionId,
                          @JsonProperty("show_on_map") Boolean showOnMap) {
        mConcessionId = concessionId;
        mShowOnMap = showOnMap;
    }

    @JsonProperty("concession_id")
    public Integer getConcessionId() {
        return mConcessionId;
    }

    @JsonProperty("show_on_map")
    public Boolean getShowOnMap() {
        return mShowOnMap;
    }
}
