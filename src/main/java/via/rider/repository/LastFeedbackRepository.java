package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * Preferences file of the last ride feedback. It is created with the other repositories at start; the screens that use it keep their
 * state through BaseRepository.
 */
public class LastFeedbackRepository extends BaseRepository {

    private static final String LAST_FEEDBACK_PREFS = "via.rider.repository.LastFeedbackRepository.LAST_FEEDBACK_PREFS";

    public LastFeedbackRepository(Context context) {
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context, LAST_FEEDBACK_PREFS);
    }
}
