package via.rider.repository;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import via.rider.infra.repository.BaseRepository;
import via.rider.model.SerializableUserPhoto;

/**
 * Where each account's profile photo is stored on the device; the photo never leaves it.
 */
public class UserPhotoRepository extends BaseRepository {

    private static final String USER_PHOTO_PREFS = "via.rider.repository.UserPhotoRepository.USER_PHOTO_PREFS";
    private static final String KEY_PREFIX = "via.rider.repository.UserPhotoRepository.USER_PHOTO_";

    public UserPhotoRepository(Context context) {
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context, USER_PHOTO_PREFS);
    }

    /**
     * Replaces the photo stored for the same account.
     */
    public void add(@NonNull SerializableUserPhoto userPhoto) {
        saveObject(KEY_PREFIX + userPhoto.getAccountId(), userPhoto);
    }

    @Nullable
    public SerializableUserPhoto getUserPhotoById(@Nullable Long accountId) {
        return accountId == null ? null : getObject(KEY_PREFIX + accountId, SerializableUserPhoto.class);
    }
}
