/*
 * Stores one help record per account in its own preferences file. Each key is KEY_PREFIX followed
 * by the id, so account 42 uses the prefix plus "42". add keys the record by its own id,
 * getUserHelpInfoById reads it back, and updateUserHelpInfo overwrites whatever sits under the id
 * it is given.
 */
package via.rider.repository;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import via.rider.infra.repository.BaseRepository;
import via.rider.model.SerializableUserHelpInfo;

/**
 * Per account help state (the last ride, whether the surcharge notice was shown), one record per
 * account id.
 */
public class UserHelpInfoRepository extends BaseRepository {

    private static final String USER_HELP_INFO_PREFS = "via.rider.repository.UserHelpInfoRepository.USER_HELP_INFO_PREFS";
    private static final String KEY_PREFIX = "via.rider.repository.UserHelpInfoRepository.USER_HELP_INFO_";

    public UserHelpInfoRepository(Context context) {
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context, USER_HELP_INFO_PREFS);
    }

    public void add(@NonNull SerializableUserHelpInfo userHelpInfo) {
        saveObject(KEY_PREFIX + userHelpInfo.getId(), userHelpInfo);
    }

    @Nullable
    public SerializableUserHelpInfo getUserHelpInfoById(@Nullable Long userId) {
        // A null id returns null without reading the preferences.
        return userId == null ? null : getObject(KEY_PREFIX + userId, SerializableUserHelpInfo.class);
    }

    /**
     * Writes under the userId argument, not under userHelpInfo.getId(), so the two can differ. A
     * null userId writes nothing.
     */
    public void updateUserHelpInfo(@Nullable Long userId, @NonNull SerializableUserHelpInfo userHelpInfo) {
        if (userId != null) {
            saveObject(KEY_PREFIX + userId, userHelpInfo);
        }
    }
}
