package via.rider.frontend.entity.rider.concessions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Whether the account screen offers the concessions entry, the entry's title, and the titles of
 * the concessions screen. The screen titles are read as plain fields.
 */
public class GetAccountConcessionsSettings implements Serializable {

    private final boolean mShouldShow;
    private final String mMenuTitle;

    @JsonProperty("concession_activity_titles")
    public final ConcessionActivityTitles concessionActivityTitles;

    @JsonCreator
    public GetAccountConcessionsSettings(@JsonProperty("should_show") boolean shouldShow,
                                         @JsonProperty("menu_title") String menuTitle,
                                         @JsonProperty("concession_activity_titles") ConcessionActivityTitles concessionActivityTitles) {
        mShouldShow = shouldShow;
        mMenuTitle = menuTitle;
        this.concessionActivityTitles = concessionActivityTitles;
    }

    @JsonProperty("should_show")
    public boolean isShouldShow() {
        return mShouldShow;
    }

    @JsonProperty("menu_title")
    public String getMenuTitle() {
        return mMenuTitle;
    }

    /**
     * Titles shown on the concessions screen.
     */
    public static class ConcessionActivityTitles implements Serializable {

        @JsonProperty("page_title")
        public final String pageTitle;

        @JsonCreator
        public ConcessionActivityTitles(@JsonProperty("page_title") String pageTitle) {
            this.pageTitle = pageTitle;
        }
    }
}
