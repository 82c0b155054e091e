package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * Preferences file of the app rating prompt. It is created with the other repositories at start; the screens that use it keep their
 * state through BaseRepository.
 */
public class RateRepository extends BaseRepository {

    private static final String RATE_PREFS = "via.rider.repository.RateRepository.RATE_PREFS";
    private static final String KEY_RATE_APP_OPTION_SELECTED = "via.rider.repository.RateRepository.RATE_APP_OPTION_SELECTED";

    public RateRepository(Context context) {
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context, RATE_PREFS);
    }

    /**
     * Whether the rider already picked an option of the app rating prompt.
     */
    public boolean isSelected() {
        return getBoolean(KEY_RATE_APP_OPTION_SELECTED, false);
    }
}
