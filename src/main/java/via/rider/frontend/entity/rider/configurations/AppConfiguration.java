/*
 * Application settings that Jackson reads in one step through the constructor, with getters that
 * write each value back under the same key. Every field is final, so nothing changes after
 * construction. Primitive booleans become false when their key is missing, while the boxed Integer
 * and Boolean, the lists, the maps, the QR mode and the concession toggle stay null, so callers
 * must tell these two kinds apart.
 */
package via.rider.frontend.entity.rider.configurations;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import via.rider.frontend.config.concession.ConcessionInfo;
import via.rider.frontend.entity.ride.recurring.DisplayStatusConfig;
import via.rider.frontend.entity.ride.recurring.NextRidesVisibleTab;
import via.rider.frontend.entity.rider.QRManualInput;

public class AppConfiguration implements Serializable {
    private final List<NextRidesVisibleTab> mNextRidesVisibleTabs;
    /**
     * Null when qr_manual_input is missing; otherwise one of the three QRManualInput constants,
     * matched by name.
     */
    private final QRManualInput mQrManualInput;
    private final boolean mQrServerValidation;
    private final boolean mSwapAddressEnabled;
    private final boolean mWebPaymentProcessor;
    /**
     * A boxed Integer, so null means no minimum was given, and unboxing it without a check throws.
     */
    private final Integer mMinNumOfStepsToShowTrackingNumber;
    private final boolean mDisplayWavToggleInMap;
    /**
     * Boxed where the other flags are primitive, so this one can be true, false or null.
     */
    private final Boolean mDisableProfileSwitcherOnProposalScreen;
    /**
     * Timeout settings keyed by string; get on a key that is not present returns null, and the map
     * itself is null when apis_config is missing.
     */
    private final Map<String, ApiConfig> mApisConfig;
    private final Map<String, DisplayStatusConfig> mDisplayStatusMap;
    private final ConcessionInfo mConcessionToggle;

    @JsonCreator
    public AppConfiguration(@JsonProperty("next_rides_visible_tabs") List<NextRidesVisibleTab> nextRidesVisibleTabs,
                            @JsonProperty("qr_manual_input") QRManualInput qrManualInput,
                            @JsonProperty("qr_server_validation") boolean qrServerValidation,
                            @JsonProperty("swap_address_enabled") boolean swapAddressEnabled,
                            @JsonProperty("web_payment_processor") boolean webPaymentProcessor,
                            @JsonProperty("min_num_of_steps_to_show_tracking_number") Integer minNumOfStepsToShowTrackingNumber,
                            @JsonProperty("display_wav_toggle_in_map") boolean displayWavToggleInMap,
                            @JsonProperty("disable_profile_switcher_on_proposal_screen") Boolean disableProfileSwitcherOnProposalScreen,
                            @JsonProperty("apis_config") Map<String, ApiConfig> apisConfig,
                            @JsonProperty("display_status_map") Map<String, DisplayStatusConfig> displayStatusMap,
                            @JsonProperty("concession_toggle") ConcessionInfo concessionToggle) {
        mNextRidesVisibleTabs = nextRidesVisibleTabs;
        mQrManualInput = qrManualInput;
        mQrServerValidation = qrServerValidation;
        mSwapAddressEnabled = swapAddressEnabled;
        mWebPaymentProcessor = webPaymentProcessor;
        mMinNumOfStepsToShowTrackingNumber = minNumOfStepsToShowTrackingNumber;
        mDisplayWavToggleInMap = displayWavToggleInMap;
        mDisableProfileSwitcherOnProposalScreen = disableProfileSwitcherOnProposalScreen;
        mApisConfig = apisConfig;
        mDisplayStatusMap = displayStatusMap;
        mConcessionToggle = concessionToggle;
    }

    @JsonProperty("next_rides_visible_tabs")
    public List<NextRidesVisibleTab> getNextRidesVisibleTabs() {
        return mNextRidesVisibleTabs;
    }

    /**
     * The annotation fixes the key; from the name getQRManualInput alone, Jackson would derive a
     * different property name.
     */
    @JsonProperty("qr_manual_input")
    public QRManualInput getQRManualInput() {
        return mQrManualInput;
    }

    @JsonProperty("qr_server_validation")
    public boolean isQRServerValidation() {
        return mQrServerValidation;
    }

    @JsonProperty("swap_address_enabled")
    public boolean isSwapAddressEnabled() {
        return mSwapAddressEnabled;
    }

    @JsonProperty("web_payment_processor")
    public boolean isWebPaymentProcessor() {
        return mWebPaymentProcessor;
    }

    @JsonProperty("min_num_of_steps_to_show_tracking_number")
    public Integer getMinNumOfStepsToShowTrackingNumber() {
        return mMinNumOfStepsToShowTrackingNumber;
    }

    /**
     * The name does not follow the get or is form, so the annotation is what makes Jackson write
     * this value under display_wav_toggle_in_map.
     */
    @JsonProperty("display_wav_toggle_in_map")
    public boolean shouldDisplayWavToggleInMap() {
        return mDisplayWavToggleInMap;
    }

    /**
     * Returns the Boolean as held; using it directly in a condition throws NullPointerException
     * when the key was missing.
     */
    @JsonProperty("disable_profile_switcher_on_proposal_screen")
    public Boolean shouldDisableProfileSwitcherOnProposalScreen() {
        return mDisableProfileSwitcherOnProposalScreen;
    }

    @JsonProperty("apis_config")
    public Map<String, ApiConfig> getApisConfig() {
        return mApisConfig;
    }

    @JsonProperty("display_status_map")
    public Map<String, DisplayStatusConfig> getDisplayStatusMap() {
        return mDisplayStatusMap;
    }

    @JsonProperty("concession_toggle")
    public ConcessionInfo getConcessionToggle() {
        return mConcessionToggle;
    }
}
