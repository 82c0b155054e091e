package zendesk.support;

import zendesk.core.Zendesk;

/**
 * Stand-in for the Zendesk Support SDK's Support singleton (the SDK is not served here): started
 * on a Zendesk that was itself started.
 */
public enum Support {
    INSTANCE;

    private volatile Zendesk zendesk;

    public void init(Zendesk zendesk) {
        if (!zendesk.isInitialized()) {
            throw new IllegalStateException("Zendesk must be initialised before Support");
        }
        this.zendesk = zendesk;
    }

    /** The Zendesk Support was started on, or null before init. */
    Zendesk getZendesk() {
        return zendesk;
    }
}
