package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * Preferences file of the pass screens. It is created with the other repositories at start; the screens that use it keep their
 * state through BaseRepository.
 */
public class NewViaPassRepository extends BaseRepository {

    private static final String NEW_VIA_PASS_PREFS = "via.rider.repository.NewViaPassRepository.NEW_VIA_PASS_PREFS";

    public NewViaPassRepository(Context context) {
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context, NEW_VIA_PASS_PREFS);
    }
}
