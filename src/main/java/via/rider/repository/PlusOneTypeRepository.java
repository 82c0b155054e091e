/*
 * Caches passenger-type responses in a separate named store, one entry per type id, keyed by the
 * id's decimal string. savePlusOneTypes writes an entry and getPlusOneTypes reads it back; an id
 * with no saved entry gives null.
 */
package via.rider.repository;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import via.rider.frontend.response.GetPassengersTypesResponse;
import via.rider.infra.repository.BaseRepository;

public class PlusOneTypeRepository extends BaseRepository {

    private static final String PLUS_ONE_REPO_PREFS = "via.rider.repository.PlusOneTypeRepository.PLUS_ONE_REPO_PREFS";

    public PlusOneTypeRepository(Context context) {
        super(context, PLUS_ONE_REPO_PREFS);
    }

    @Nullable
    public GetPassengersTypesResponse getPlusOneTypes(@NonNull Long typeId) {
        return getObject(String.valueOf(typeId), GetPassengersTypesResponse.class);
    }

    public void savePlusOneTypes(@NonNull Long typeId, @NonNull GetPassengersTypesResponse plusOneTypes) {
        saveObject(String.valueOf(typeId), plusOneTypes);
    }
}
