package zendesk.core;

/**
 * Stand-in for the Zendesk SDK's Identity (the SDK is not served here): who the support requests
 * come from.
 */
public interface Identity {
}
