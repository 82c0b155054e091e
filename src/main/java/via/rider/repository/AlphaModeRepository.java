package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * Alpha (tester) mode, switched on by the hidden taps on the splash screen and kept from then on.
 */
public class AlphaModeRepository extends BaseRepository {

    private static final String ALPHA_MODE_PREFS = "via.rider.repository.AlphaModeRepository.ALPHA_MODE_PREFS";
    private static final String KEY_ALPHA_MODE_ENABLED = "via.rider.repository.AlphaModeRepository.ALPHA_MODE_ENABLED";

    public AlphaModeRepository(Context context) {
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context, ALPHA_MODE_PREFS);
    }

    public void enable() {
        setBoolean(KEY_ALPHA_MODE_ENABLED, true);
    }

    public boolean isEnabled() {
        return getBoolean(KEY_ALPHA_MODE_ENABLED, false);
    }
}
