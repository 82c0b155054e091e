package zendesk.support.guide;

import zendesk.support.SupportScreen;

/**
 * Stand-in for the Zendesk Support SDK's article screen (the SDK is not served here): a plain
 * screen showing the settings it was opened with.
 */
public class ViewArticleActivity extends SupportScreen {

    public static ArticleUiConfig.Builder builder() {
        return new ArticleUiConfig.Builder();
    }

    @Override
    protected String getTitleText() {
        return "Article";
    }
}
