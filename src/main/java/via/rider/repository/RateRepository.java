package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * Preferences file of the app rating prompt. It is created with the other repositories at start; the screens that use it keep their
 * state through BaseRepository.
 */
public class RateRepository extends BaseRepository {

    private static final String RATE_PREFS = "via.rider.repository.RateRepository.RATE_PREFS";

    public RateRepository(Context context) {
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context, RATE_PREFS);
    }
}
