package via.rider.controllers;

import android.view.View;

import androidx.annotation.Nullable;

import via.rider.components.map.InterModalTopView;
import via.rider.frontend.entity.intermodal.InterModalData;
import via.rider.frontend.response.HeartBeatResponse;

/**
 * The inter-modal bar at the top of the legacy map (the public transport part of a multi-leg
 * ride), kept in step with the heartbeat: shown while the heartbeat carries inter-modal data,
 * hidden otherwise.
 */
public class InterModalTopController implements AppStateController.Listener {

    @Nullable
    private final InterModalTopView view;

    public InterModalTopController(@Nullable InterModalTopView view) {
        this.view = view;
    }

    @Override
    public void onHeartBeat(@Nullable HeartBeatResponse response, boolean wasRideStatusChanged) {
        if (view == null) {
            return;
        }
        InterModalData data = response != null ? response.getInterModalData() : null;
        view.setInterModalData(data);
        view.setVisibility(data != null ? View.VISIBLE : View.GONE);
    }
}
