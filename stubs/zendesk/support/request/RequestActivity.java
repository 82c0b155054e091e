package zendesk.support.request;

import zendesk.support.SupportScreen;

/**
 * Stand-in for the Zendesk Support SDK's request screen (the SDK is not served here): a plain
 * screen showing the settings it was opened with.
 */
public class RequestActivity extends SupportScreen {

    public static RequestUiConfig.Builder builder() {
        return new RequestUiConfig.Builder();
    }

    @Override
    protected String getTitleText() {
        return "Support request";
    }
}
