package via.rider.model.supportcenter;

import androidx.annotation.Nullable;

import via.rider.frontend.entity.support.SupportAction;

/**
 * A row of the support center list: the header (with or without the platform logo) or one support
 * action the rider can pick.
 */
public class SupportCenterListItem {

    private final boolean header;
    private final boolean showPlatformLogo;
    private final boolean enabled;
    @Nullable
    private final SupportAction supportAction;

    /**
     * The header row.
     */
    public SupportCenterListItem(boolean showPlatformLogo) {
        this.header = true;
        this.showPlatformLogo = showPlatformLogo;
        this.enabled = false;
        this.supportAction = null;
    }

    /**
     * The row of a support action; an enabled row can be clicked.
     */
    public SupportCenterListItem(boolean enabled, SupportAction supportAction) {
        this.header = false;
        this.showPlatformLogo = false;
        this.enabled = enabled;
        this.supportAction = supportAction;
    }

    public boolean isHeader() {
        return header;
    }

    public boolean isShowPlatformLogo() {
        return showPlatformLogo;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Nullable
    public SupportAction getSupportAction() {
        return supportAction;
    }
}
