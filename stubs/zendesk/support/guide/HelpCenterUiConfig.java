/*
 * Holds the help centre settings made by HelpCenterActivity.builder(): the Builder's setters
 * chain, and intent() puts a config of them, then any other configs, in one ArrayList under the
 * extra SupportScreen reads and lists; no categories prints as all.
 */
package zendesk.support.guide;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import zendesk.support.SupportScreen;
import zendesk.support.UiConfig;

/**
 * Stand-in for the Zendesk Support SDK's HelpCenterUiConfig (the SDK is not served here): the
 * settings of the help centre screen.
 */
public class HelpCenterUiConfig implements UiConfig {

    private final boolean categoriesCollapsed;
    private final boolean contactUsButtonVisible;
    private final boolean showConversationsMenuButton;
    private final List<Long> categoryIds;

    private HelpCenterUiConfig(Builder builder) {
        this.categoriesCollapsed = builder.categoriesCollapsed;
        this.contactUsButtonVisible = builder.contactUsButtonVisible;
        this.showConversationsMenuButton = builder.showConversationsMenuButton;
        this.categoryIds = builder.categoryIds;
    }

    @Override
    public String toString() {
        return "Help centre: categories " + (categoryIds.isEmpty() ? "all" : categoryIds.toString())
                + ", collapsed " + categoriesCollapsed
                + ", contact us button " + contactUsButtonVisible
                + ", conversations menu " + showConversationsMenuButton;
    }

    public static class Builder {

        private boolean categoriesCollapsed;
        private boolean contactUsButtonVisible = true;
        private boolean showConversationsMenuButton = true;
        private List<Long> categoryIds = Collections.emptyList();

        Builder() {
        }

        public Builder withCategoriesCollapsed(boolean categoriesCollapsed) {
            this.categoriesCollapsed = categoriesCollapsed;
            return this;
        }

        public Builder withContactUsButtonVisible(boolean contactUsButtonVisible) {
            this.contactUsButtonVisible = contactUsButtonVisible;
            return this;
        }

        public Builder withShowConversationsMenuButton(boolean showConversationsMenuButton) {
            this.showConversationsMenuButton = showConversationsMenuButton;
            return this;
        }

        /** Limits the help centre to the articles of these categories. */
        public Builder withArticlesForCategoryIds(Long... categoryIds) {
            this.categoryIds = new ArrayList<>(Arrays.asList(categoryIds));
            return this;
        }

        /** Opens the help centre with these settings; the other configs go to the screens it leads to. */
        public Intent intent(Context context, UiConfig... otherConfigs) {
            ArrayList<UiConfig> configs = new ArrayList<>();
            configs.add(new HelpCenterUiConfig(this));
            configs.addAll(Arrays.asList(otherConfigs));
            return new Intent(context, HelpCenterActivity.class).putExtra(SupportScreen.EXTRA_UI_CONFIGS, configs);
        }
    }
}
