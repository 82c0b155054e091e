package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * Preferences file of the app inbox. It is created with the other repositories at start; the screens that use it keep their
 * state through BaseRepository.
 */
public class AppInboxRepository extends BaseRepository {

    private static final String APP_INBOX_PREFS = "via.rider.repository.AppInboxRepository.APP_INBOX_PREFS";

    public AppInboxRepository(Context context) {
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context, APP_INBOX_PREFS);
    }
}
