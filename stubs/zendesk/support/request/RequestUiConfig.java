package zendesk.support.request;

import zendesk.support.UiConfig;

/**
 * Stand-in for the Zendesk Support SDK's RequestUiConfig (the SDK is not served here): the
 * settings of the screen where the rider writes a support request.
 */
public class RequestUiConfig implements UiConfig {

    private RequestUiConfig() {
    }

    @Override
    public String toString() {
        return "Request";
    }

    public static class Builder {

        Builder() {
        }

        public UiConfig config() {
            return new RequestUiConfig();
        }
    }
}
