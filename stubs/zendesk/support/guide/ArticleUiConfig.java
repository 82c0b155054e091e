package zendesk.support.guide;

import zendesk.support.UiConfig;

/**
 * Stand-in for the Zendesk Support SDK's ArticleUiConfig (the SDK is not served here): the
 * settings of the article screen.
 */
public class ArticleUiConfig implements UiConfig {

    private final boolean contactUsButtonVisible;

    private ArticleUiConfig(boolean contactUsButtonVisible) {
        this.contactUsButtonVisible = contactUsButtonVisible;
    }

    @Override
    public String toString() {
        return "Article: contact us button " + contactUsButtonVisible;
    }

    public static class Builder {

        private boolean contactUsButtonVisible = true;

        Builder() {
        }

        public Builder withContactUsButtonVisible(boolean contactUsButtonVisible) {
            this.contactUsButtonVisible = contactUsButtonVisible;
            return this;
        }

        public UiConfig config() {
            return new ArticleUiConfig(contactUsButtonVisible);
        }
    }
}
