package zendesk.support.guide;

import zendesk.support.SupportScreen;

/**
 * Stand-in for the Zendesk Support SDK's help centre screen (the SDK is not served here): a plain
 * screen showing the settings it was opened with.
 */
public class HelpCenterActivity extends SupportScreen {

    public static HelpCenterUiConfig.Builder builder() {
        return new HelpCenterUiConfig.Builder();
    }

    @Override
    protected String getTitleText() {
        return "Help centre";
    }
}
