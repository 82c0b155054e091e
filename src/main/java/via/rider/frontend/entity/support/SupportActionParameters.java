/*
 * Holds what a support action's own view shows: its title and a SupportActionBigIcon.
 */
package via.rider.frontend.entity.support;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.entity.support.enums.icons.SupportActionBigIcon;

public class SupportActionParameters implements Serializable {
    private final String mActionViewTitle;
    /**
     * Read from big_icon; Jackson maps the text by exact constant name, ACCIDENT, LOST_ITEM or
     * GENERAL, and the enum then supplies the drawable resource id.
     */
    private final SupportActionBigIcon mSupportActionBigIcon;

    @JsonCreator
    public SupportActionParameters(@JsonProperty("action_view_title") String actionViewTitle,
                                   @JsonProperty("big_icon") SupportActionBigIcon supportActionBigIcon) {
        mActionViewTitle = actionViewTitle;
        mSupportActionBigIcon = supportActionBigIcon;
    }

    @JsonProperty("action_view_title")
    public String getActionViewTitle() {
        return mActionViewTitle;
    }

    @JsonProperty("big_icon")
    public SupportActionBigIcon getSupportActionBigIcon() {
        return mSupportActionBigIcon;
    }
}
