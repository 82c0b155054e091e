package via.rider.fragments;

import via.rider.configurations.TemplatesConfigs;
import via.rider.managers.ConfigManager;

/**
 * Which welcome screen the app shows: the template onboarding when the platform configuration
 * carries onboarding templates, the legacy animated pager otherwise.
 */
public final class OnboardingToggles {

    private OnboardingToggles() {
    }

    public static boolean isNewOnboardingEnabled() {
        TemplatesConfigs templatesConfigs = ConfigManager.getTemplatesConfigs();
        return templatesConfigs != null && templatesConfigs.getOnboardingConfigs() != null;
    }

    public static boolean isLegacyOnboardingEnabled() {
        return !isNewOnboardingEnabled();
    }
}
