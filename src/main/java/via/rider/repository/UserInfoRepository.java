/*
 * Records a text snapshot of the profile, city and AppsFlyer id, so callers can tell whether these
 * differ from what was saved last. isUserInfoChanged and saveUserInfo build the same snapshot
 * through describe, so a save followed by a check with the same values reports no change.
 */
package via.rider.repository;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.infra.repository.BaseRepository;

/**
 * What was last reported to the analytics tools about the rider (profile, city, AppsFlyer id), so
 * it is reported again only when something changed.
 */
public class UserInfoRepository extends BaseRepository {

    private static final String USER_INFO_PREFS = "via.rider.repository.UserInfoRepository.USER_INFO_PREFS";
    private static final String KEY_USER_INFO = "via.rider.repository.UserInfoRepository.USER_INFO";

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public UserInfoRepository(Context context) {
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context, USER_INFO_PREFS);
    }

    public boolean isUserInfoChanged(@NonNull RiderProfile riderProfile, @Nullable Long cityId, @Nullable String appsFlyerUid) {
        String userInfo = describe(riderProfile, cityId, appsFlyerUid);
        // If the snapshot cannot be built, this counts as changed. Otherwise it is compared with
        // the stored text, and the first check, with nothing stored, is always a change.
        return userInfo == null || !userInfo.equals(getString(KEY_USER_INFO, null));
    }

    public void saveUserInfo(@NonNull RiderProfile riderProfile, @Nullable Long cityId, @Nullable String appsFlyerUid) {
        setString(KEY_USER_INFO, describe(riderProfile, cityId, appsFlyerUid));
    }

    @Nullable
    private static String describe(@NonNull RiderProfile riderProfile, @Nullable Long cityId, @Nullable String appsFlyerUid) {
        try {
            // Jackson JSON of the profile, then the city id and the AppsFlyer id joined with "|".
            // Nulls become the text "null", so city 7 with no AppsFlyer id gives "{...}|7|null".
            return MAPPER.writeValueAsString(riderProfile) + "|" + cityId + "|" + appsFlyerUid;
        } catch (JsonProcessingException e) {
            return null;
        }
    }
}
