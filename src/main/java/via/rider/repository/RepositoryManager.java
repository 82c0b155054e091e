/*
 * Builds its own ResponseManager and PoiRepository from the context it is given. It exposes the
 * PoiRepository and passes account and rider configuration responses straight to that
 * ResponseManager, which does the storing.
 */
package via.rider.repository;

import android.content.Context;

import androidx.annotation.NonNull;

import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.GetRiderConfigurationResponse;
import via.rider.managers.ResponseManager;

/**
 * Older entry point for storing server answers; it hands them to the session's ResponseManager.
 */
@Deprecated
public class RepositoryManager {

    private final ResponseManager responseManager;
    private final PoiRepository poiRepository;

    /**
     * Each instance creates new helper objects, so two RepositoryManagers never share the same
     * ResponseManager or PoiRepository.
     */
    public RepositoryManager(@NonNull Context context) {
        this.responseManager = new ResponseManager(context);
        this.poiRepository = new PoiRepository(context);
    }

    /**
     * The stored points of interest.
     */
    public PoiRepository getPoiRepository() {
        return poiRepository;
    }

    public void saveAccountResponse(GetAccountResponse response) {
        responseManager.setAccountResponse(response);
    }

    public void saveRiderConfiguration(GetRiderConfigurationResponse response) {
        responseManager.setRiderConfiguration(response);
    }
}
