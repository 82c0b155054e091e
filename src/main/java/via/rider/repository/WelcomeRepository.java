/*
 * Keeps one boolean flag in its own preferences file through setWelcomeMessageShown and
 * isWelcomeMessageShown.
 */
package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * Whether the rider was already shown the welcome message, so the map opens it only once.
 */
public class WelcomeRepository extends BaseRepository {

    private static final String WELCOME_PREFS = "via.rider.repository.WelcomeRepository.WELCOME_PREFS";
    private static final String KEY_WELCOME_MESSAGE_SHOWN = "via.rider.repository.WelcomeRepository.WELCOME_MESSAGE_SHOWN";

    public WelcomeRepository(Context context) {
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context, WELCOME_PREFS);
    }

    /**
     * Passing false clears the flag, so the message counts as not shown again.
     */
    public void setWelcomeMessageShown(boolean shown) {
        setBoolean(KEY_WELCOME_MESSAGE_SHOWN, shown);
    }

    public boolean isWelcomeMessageShown() {
        // Returns false until the flag has been set.
        return getBoolean(KEY_WELCOME_MESSAGE_SHOWN, false);
    }
}
