package zendesk.support;

import java.io.Serializable;

/**
 * Stand-in for the Zendesk Support SDK's UiConfig (the SDK is not served here): the settings of one
 * support screen, carried in the intent that opens it.
 */
public interface UiConfig extends Serializable {
}
