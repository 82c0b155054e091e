package via.rider.frontend.entity.rider.concessions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class GetAccountConcessionsSettings implements Serializable {
    private final boolean mShouldShow;
    private final String mMenuTitle;

    @JsonCreator
    public GetAccountConcessionsSettings(@JsonProperty("should_show") boolean shouldShow,
                                         @JsonProperty("menu_title") String menuTitle) {
        mShouldShow = shouldShow;
        mMenuTitle = menuTitle;
    }

    @JsonProperty("should_show")
    public boolean isShouldShow() {
        return mShouldShow;
    }

    @JsonProperty("menu_title")
    public String getMenuTitle() {
        return mMenuTitle;
    }
}
