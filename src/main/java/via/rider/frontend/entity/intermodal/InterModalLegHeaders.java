/*
 * Pairs a main and a secondary MultiLegHeader, read from JSON under "main" and "secondary" and
 * written back under the same keys.
 */
package via.rider.frontend.entity.intermodal;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.entity.directions.MultiLegHeader;

public class InterModalLegHeaders implements Serializable {
    private final MultiLegHeader mMain;
    private final MultiLegHeader mSecondary;

    /**
     * Either header is null when its key is absent, and nothing here requires the secondary one.
     */
    @JsonCreator
    public InterModalLegHeaders(@JsonProperty("main") MultiLegHeader main,
                                @JsonProperty("secondary") MultiLegHeader secondary) {
        mMain = main;
        mSecondary = secondary;
    }

    @JsonProperty("main")
    public MultiLegHeader getMain() {
        return mMain;
    }

    @JsonProperty("secondary")
    public MultiLegHeader getSecondary() {
        return mSecondary;
    }
}
