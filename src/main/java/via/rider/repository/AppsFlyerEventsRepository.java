package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * Preferences file of the AppsFlyer events the app reports. It is created with the other repositories at start; the screens that use it keep their
 * state through BaseRepository.
 */
public class AppsFlyerEventsRepository extends BaseRepository {

    private static final String APPSFLYER_EVENTS_PREFS = "via.rider.repository.AppsFlyerEventsRepository.APPSFLYER_EVENTS_PREFS";

    public AppsFlyerEventsRepository(Context context) {
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context, APPSFLYER_EVENTS_PREFS);
    }
}
