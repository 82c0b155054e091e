package via.rider.infra.repository;

import android.content.Context;

/**
 * The store of the app's permission state, in its own preferences file.
 */
public class PermissionsRepository extends BaseRepository {

    private static final String PERMISSIONS_PREFS = "via.rider.infra.repository.PermissionsRepository.PERMISSIONS_PREFS";

    public PermissionsRepository(Context context) {
        super(context, PERMISSIONS_PREFS);
    }
}
