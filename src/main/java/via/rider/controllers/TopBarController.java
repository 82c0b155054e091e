package via.rider.controllers;

import androidx.annotation.Nullable;

import via.rider.frontend.entity.rider.WavInfo;
import via.rider.infra.frontend.error.APIError;

/**
 * State of the legacy map's top bar: whether it takes clicks, the rider's WAV (wheelchair
 * accessible vehicle) setting it shows, the auto-recenter toggle and the progress of a profile
 * (persona) switch. An error ends a running switch and re-enables the bar.
 */
public class TopBarController {

    private boolean enabled = true;
    private boolean personaProgressShown;
    private boolean toggleChecked;
    @Nullable
    private WavInfo wavInfo;

    public boolean isEnabled() {
        return enabled && !personaProgressShown;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void showPersonaProgress() {
        personaProgressShown = true;
    }

    public void hidePersonaProgress() {
        personaProgressShown = false;
    }

    public void setWavInfo(@Nullable WavInfo wavInfo) {
        this.wavInfo = wavInfo;
    }

    @Nullable
    public WavInfo getWavInfo() {
        return wavInfo;
    }

    public void setToggleChecked(boolean checked) {
        toggleChecked = checked;
    }

    public boolean isToggleChecked() {
        return toggleChecked;
    }

    /** A failed request ends a running profile switch and gives the bar back to the rider. */
    public void onError(@Nullable APIError error) {
        personaProgressShown = false;
        enabled = true;
    }
}
