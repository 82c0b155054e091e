package via.rider.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.brandongogetap.stickyheaders.StickyLayoutManager;

import io.reactivex.Observable;

import java.util.Calendar;
import java.util.List;

import hannover.rider.R;
import via.rider.RiderConsts;
import via.rider.adapters.SupportItemsAdapter;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.agreements.AgreementInfoClickAnalyticsLog;
import via.rider.analytics.logs.agreements.BaseLegalAgreementsAnalyticsLog;
import via.rider.analytics.logs.agreements.PrivacyPolicyClickAnalyticsLog;
import via.rider.analytics.logs.agreements.TermsOfUseClickAnalyticsLog;
import via.rider.callbacks.ShareConfigListener;
import via.rider.components.CustomTextView;
import via.rider.components.LongPressTouchListener;
import via.rider.components.FollowUsItemView;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.rider.configurations.AgreementDetails;
import via.rider.frontend.entity.rider.configurations.AgreementDetailsUiData;
import via.rider.frontend.entity.support.SupportAction;
import via.rider.frontend.entity.support.SupportActionInfo;
import via.rider.frontend.entity.support.enums.ActionListType;
import via.rider.frontend.response.GetShareConfigurationsResponse;
import via.rider.frontend.response.GetSupportActionsListResponse;
import via.rider.frontend.sharing.options.FollowUsOption;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.Optional;
import via.rider.managers.ConfigManager;
import via.rider.managers.ProposalAuthLauncher;
import via.rider.model.supportcenter.SupportCenterAgreementsItem;
import via.rider.model.supportcenter.SupportCenterListItem;
import via.rider.repository.AgreementsSharedPrefs;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.tracking.AnalyticsTracker;
import via.rider.util.AppVersionUtils;
import via.rider.util.DialogUtils;
import via.rider.util.followus.FollowUsItem;
import via.rider.util.followus.FollowUsItemFactory;

public class SupportCenterActivity extends BaseSupportActivity implements View.OnClickListener {
    private static final ViaLogger logger = ViaLogger.getLogger(SupportCenterActivity.class);
    private View mainLayout;
    /**
     * Display size captured in onCreate; both dimensions are used as measure-spec bounds when the
     * layout heights are computed.
     */
    private int screenWidth;
    private int screenHeight;
    private RelativeLayout progressLayout;
    private View supportOptionsView;
    private RecyclerView itemsList;
    private SupportItemsAdapter adapter;
    private View aboutBottomPanel;
    private ViewGroup followUsBar;
    private ImageView platformLogo;
    private LinearLayout platformOptionsLayout;
    private LinearLayout platformsEmailButton;
    private CustomTextView versionView;
    private CustomTextView serverUrlView;
    private CustomTextView copyrightView;
    private CustomTextView firstAgreementView;
    private CustomTextView secondAgreementView;
    private CustomTextView additionalLinkView;
    private ImageView referFriendsIcon;
    /**
     * Stored agreements, read in onCreate and again in onResume; they are used only when the list
     * holds at least two entries, with index 0 for the first link and index 1 for the second, and
     * they may be null.
     */
    private List<AgreementDetailsUiData> agreements;

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_support_center;
    }

    @Override
    protected String getScreenName() {
        return "via.rider.repository.HELP_CENTER_TOOLBAR_TITLE";
    }

    @Override
    @Nullable
    protected Long getActivityTitle() {
        return null;
    }

    /**
     * Sizes the support options to their measured height when they fit together with the about bottom panel,
     * otherwise makes them fill the space above the about bottom panel.
     */
    private void updateSupportOptionsHeight(boolean showingPlatformOptions) {
        int mainLayoutHeight = computeMainLayoutHeight();
        int supportOptionsHeight = measureSupportOptionsHeight();
        int aboutBottomPanelHeight = measureAboutPanelHeight();

        // The fill branch is forced whenever platform options are shown. Example: with 1500 px
        // available, options measured at 1000 and the panel at 600, the 1600 total does not fit,
        // so the options get 1500 - 600 = 900; with options at 800 they keep 800.
        if (mainLayoutHeight < supportOptionsHeight + aboutBottomPanelHeight || showingPlatformOptions) {
            // Fill the space left above the about bottom panel
            supportOptionsView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mainLayoutHeight - aboutBottomPanelHeight));
        } else {
            // Otherwise set it to the measured size
            supportOptionsView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, supportOptionsHeight));
            // Let the about bottom panel take the remaining height
            RelativeLayout.LayoutParams aboutParams = (RelativeLayout.LayoutParams) aboutBottomPanel.getLayoutParams();
            // Giving the panel the remainder (1500 - 800 = 700 in the same example) makes the two
            // views together fill exactly the available height.
            aboutParams.height = mainLayoutHeight - supportOptionsHeight;
            aboutBottomPanel.setLayoutParams(aboutParams);
        }
    }

    /**
     * A stored title is used only when at least two agreements exist and this entry has a
     * non-empty title; otherwise position 1 falls back to the privacy policy string and any other
     * position to the terms of use string.
     */
    private String getAgreementTitle(int pagePosition) {
        String title;
        if (agreements != null && agreements.size() >= 2) {
            AgreementDetails agreementDetails = agreements.get(pagePosition).getAgreementDetails();
            if (agreementDetails != null && !TextUtils.isEmpty(agreementDetails.getTitle())) {
                return agreementDetails.getTitle();
            }
        }
        title = pagePosition == 1 ?
                getString(R.string.privacy_policy_title) :
                getString(R.string.terms_of_use_title);
        return title;
    }

    private int measureAboutPanelHeight() {
        // Unspecified specs yield the panel's natural height, free of any parent constraint.
        aboutBottomPanel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return aboutBottomPanel.getMeasuredHeight();
    }

    /**
     * Creates an intent that opens the support center from the given screen.
     *
     * @param context The context to use for starting the activity.
     * @param fromScreenId The screen the activity is opened from.
     * @return The intent to start this activity.
     */
    public static Intent createOriginIntent(Context context, String fromScreenId) {
        Intent intent = new Intent(context, SupportCenterActivity.class);
        intent.putExtra("via.rider.activities.SupportCenterActivity.EXTRA_ACTIVITY_INCIDENT_ORIGIN", "support_center");
        intent.putExtra("via.rider.activities.SupportCenterActivity.EXTRA_ACTIVITY_ORIGIN", fromScreenId);
        return intent;
    }

    /**
     * Creates an intent that opens the support center from the In-Ride screen.
     *
     * @param context The context to use for starting the activity.
     * @return The intent to start this activity.
     */
    public static Intent createInRideIntent(Context context) {
        Intent intent = new Intent(context, SupportCenterActivity.class);
        // A new-task flag is required by Android when an activity is started from a context that
        // is not itself an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("via.rider.activities.ViaRiderActivity.EXTRA_STARTED_IN_RIDE", true);
        intent.putExtra("via.rider.activities.SupportCenterActivity.EXTRA_ACTIVITY_INCIDENT_ORIGIN", "support_center");
        intent.putExtra("via.rider.activities.SupportCenterActivity.EXTRA_ACTIVITY_ORIGIN", "in-ride");
        return intent;
    }

    private int computeMainLayoutHeight() {
        // The toolbar is measured first so that its measured height is current before it is
        // subtracted below.
        toolbar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        mainLayout.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.EXACTLY));
        // The main layout is measured at exactly the screen height, so the result is the screen
        // height minus the status bar and toolbar; for example 2000 - 80 - 150 = 1770.
        return mainLayout.getMeasuredHeight() - ActivityUtil.getStatusBarHeight(this) - toolbar.getMeasuredHeight();
    }

    private int measureSupportOptionsHeight() {
        // Exact screen width makes wrapping content measure at its real width, while AT_MOST caps
        // the height at the screen height.
        supportOptionsView.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
        return supportOptionsView.getMeasuredHeight();
    }

    private void loadAgreements() {
        agreements = AgreementsSharedPrefs.Companion.getInstance(this).getAgreementsData();
    }

    /**
     * When the toggle is off, no request is made: progress is hidden and the fallback is shown
     * directly. This runs from onCreate and again once share configuration arrives.
     */
    private void updateSupportOptionsVisibility() {
        if (featureToggleRepository.showAdditionalSupportOptions()) {
            loadSupportActions(false);
        } else {
            setProgressVisible(false);
            showPlatformOptions(true);
        }
    }

    private void onSupportActionsLoaded(boolean preserveList, GetSupportActionsListResponse response) {
        logger.debug("SupportCenter: get support actions list response");

        // A null or empty action list keeps the current view on a refresh, but on a full load it
        // switches to the fallback.
        if (response.getActions() == null || response.getActions().isEmpty()) {
            if (!preserveList) {
                showPlatformOptions(true);
            }
        } else {
            // Items are ordered header first, with its flag taken from the top-logo setting, then
            // the agreements item, then one item per action. concat keeps this order, and
            // blockingGet returns at once because every source is built from in-memory values on
            // subscription.
            adapter = new SupportItemsAdapter((List) Observable.concat(Observable.fromCallable(() -> new SupportCenterListItem(ConfigManager.AboutConfig.isShowTopAppLogo())),
                    Observable.fromCallable(SupportCenterAgreementsItem::new),
                    Observable.fromIterable(response.getActions()).map(supportAction -> new SupportCenterListItem(true, supportAction)))
                    .toList().blockingGet(), this);

            // A fresh layout manager and adapter replace the whole list on each successful load,
            // including refreshes.
            itemsList.setLayoutManager(new StickyLayoutManager(this, adapter));
            itemsList.setAdapter(adapter);

            showPlatformOptions(false);
        }

        // Ends loading in the same mode it was started in by loadSupportActions.
        updateProgressState(preserveList, false);
    }

    private void onSupportActionsError(boolean preserveList, APIError error) {
        logger.error("SupportCenter: get support actions list error");

        // Errors are handled like an empty result: a refresh keeps what is shown, and a full load
        // falls back.
        if (!preserveList) {
            showPlatformOptions(true);
        }

        updateProgressState(preserveList, false);
    }

    private void onEmailSupportClick(View view) {
        // Only the action type is set, so the base-class handler treats this like a
        // server-provided email action.
        SupportAction action = new SupportAction(null, null, null,
                new SupportActionInfo(ActionListType.ActionTypeEmail, null, null), null);

        onSupportActionClick(action);
    }

    private void openAgreementWebView(AgreementDetailsUiData agreement) {
        // Callers check that getAgreementDetails is non-null before calling, because both extras
        // below dereference it.
        AnalyticsTracker.getInstance().trackAnalyticsLog(new AgreementInfoClickAnalyticsLog(AccessFromScreenEnum.SupportCenter, agreement));

        Intent intent = new Intent(SupportCenterActivity.this, GenericWebViewActivity.class) {{
            putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", agreement.getAgreementDetails().getUrl());
            putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", agreement.getAgreementDetails().getTitle());
        }};
        startSlideActivity(intent);
    }

    private void loadSupportActions(boolean preserveList) {
        // Offline, a full load shows the no-connection dialog and the fallback, while a refresh
        // does nothing. Without credentials, no request is sent and the views are left unchanged.
        if (ConnectivityUtils.isConnected(this)) {
            Optional optionalCredentials = credentialsRepository.getCredentials();

            if (optionalCredentials.isPresent()) {

                updateProgressState(preserveList, true);

                // Both callbacks capture preserveList, so the result handling matches the loading
                // mode started just above.
                requestSupportActions((AuthCredentials) optionalCredentials.get(), null, response -> onSupportActionsLoaded(preserveList, response), error -> onSupportActionsError(preserveList, error));
            }
        } else if (!preserveList) {
            DialogUtils.showNoConnectionDialog(this, null);
            showPlatformOptions(true);

            setProgressVisible(false);
        }
    }

    private void setProgressVisible(boolean visible) {
        // Progress and main layout swap, so exactly one of them is visible.
        progressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        mainLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    private void updateProgressState(boolean preserveList, boolean showLoading) {
        // On a refresh only the overlay indicator is toggled and the list stays visible; a full
        // load swaps the whole screen.
        if (preserveList) {
            showLoadingIndicator(showLoading);
        } else {
            setProgressVisible(showLoading);
        }
    }

    private void showPlatformOptions(boolean show) {
        // The list and the platform options are never visible together.
        itemsList.setVisibility(show ? View.GONE : View.VISIBLE);
        platformOptionsLayout.setVisibility(show ? View.VISIBLE : View.GONE);

        // While shown, the options layout gets a LongPressTouchListener that calls
        // onEmailSupportClick, with RiderConsts.TIMEOUT_MS as its timeout argument; hiding the
        // layout clears the listener.
        platformOptionsLayout.setOnTouchListener((show ? new LongPressTouchListener((v) -> onEmailSupportClick(v), RiderConsts.TIMEOUT_MS.longValue()) : null));
        // Visible content changed, so the height split with the about panel is recomputed, using
        // the fill branch whenever options are shown.
        updateSupportOptionsHeight(show);
    }

    @Override
    public void showLoadingIndicator(boolean show) {
        // Unlike setProgressVisible, this leaves the main layout visible beneath the indicator.
        progressLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Every click is blocked while offline, showing only the no-connection dialog.
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showNoConnectionDialog(this, null);
        } else {
            switch (v.getId()) {
                case R.id.llPlatformsEmailBtn:
                    logger.info("SupportCenter: click on platforms email");
                    showSupportIssue(null, platformsEmailButton);
                    sendSupportEmail("fallback_email");
                    break;
                case R.id.textViewFirstAgreement:
                    logger.info("SupportCenter: onFirstAgreementClick");

                    // The stored agreement is used only when at least two exist and this one has
                    // details; the break inside the if skips the built-in terms of use page and
                    // its analytics log.
                    if (agreements != null && agreements.size() >= 2 && agreements.get(0).getAgreementDetails() != null) {
                        openAgreementWebView(this.agreements.get(0));
                        break;
                    }

                    AnalyticsTracker.getInstance().trackAnalyticsLog(new TermsOfUseClickAnalyticsLog(BaseLegalAgreementsAnalyticsLog.EntryPoint.SupportCenter));
                    startSlideActivity(LegalAgreementsWebViewActivity.createTermsOfUseIntent(v.getContext(), riderConfigurationRepository));
                    break;
                case R.id.textViewSecondAgreement:
                    logger.info("SupportCenter: onSecondAgreementClick");

                    // Same rule as the first link, using index 1 and falling back to the built-in
                    // privacy policy page.
                    if (agreements != null && agreements.size() >= 2 && agreements.get(1).getAgreementDetails() != null) {
                        openAgreementWebView(this.agreements.get(1));
                        break;
                    }

                    AnalyticsTracker.getInstance().trackAnalyticsLog(new PrivacyPolicyClickAnalyticsLog(BaseLegalAgreementsAnalyticsLog.EntryPoint.SupportCenter));
                    startSlideActivity(LegalAgreementsWebViewActivity.createPrivacyPolicyIntent(v.getContext(), riderConfigurationRepository));
                    break;
                case R.id.ivGoToReferFriends:
                    openSpreadTheLove();
                    break;
                case R.id.tvAdditionalLink:
                    ConfigManager.AboutConfig.AdditionalLinkType additionalLinkType = ConfigManager.AboutConfig.getAdditionalLink();
                    // A null link type makes the click do nothing; onCreate also hides the view in
                    // that case.
                    if (additionalLinkType != null) {
                        startSlideActivity(LegalAgreementsWebViewActivity.createIntent(this,
                                getResources().getString(additionalLinkType.getTitleId()),
                                additionalLinkType.getUrl()));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init screen dimensions
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        mainLayout = findViewById(R.id.llMainLayout);
        progressLayout = findViewById(R.id.rlProgressLayout);
        supportOptionsView = findViewById(R.id.llSupportOptions);
        itemsList = findViewById(R.id.rvSupportItemsList);
        aboutBottomPanel = findViewById(R.id.llAboutBottomPanel);
        followUsBar = findViewById(R.id.llBottomBarFollowUs);
        // Hidden until share configuration returns at least one follow-us option.
        followUsBar.setVisibility(View.GONE);

        platformLogo = findViewById(R.id.ivSupportPlatformLogo);
        // INVISIBLE keeps the logo's space in the layout, unlike GONE.
        platformLogo.setVisibility(ConfigManager.AboutConfig.isShowTopAppLogo() ? View.VISIBLE : View.INVISIBLE);

        platformOptionsLayout = findViewById(R.id.llSupportPlatformOptions);
        platformsEmailButton = findViewById(R.id.llPlatformsEmailBtn);
        platformsEmailButton.setOnClickListener(this);
        platformsEmailButton.setVisibility(!ConfigManager.PlatformEmailConfig.isHidden() ? View.VISIBLE : View.GONE);
        // Runs before the about texts and agreements are filled in below, and may show the
        // fallback immediately.
        updateSupportOptionsVisibility();

        versionView = findViewById(R.id.about_version);
        versionView.setText(AppVersionUtils.getVersionText(this));

        serverUrlView = findViewById(R.id.tvServerUrl);
        serverUrlView.setText(appStateManager.getBaseUrl());
        // The server URL text is set, but the view stays hidden.
        serverUrlView.setVisibility(View.GONE);

        copyrightView = findViewById(R.id.tvCopyright);
        copyrightView.setText(getResources().getString(R.string.about_copyright, Calendar.getInstance().get(Calendar.YEAR)));

        // Agreements must be loaded before the two titles below are resolved.
        loadAgreements();

        firstAgreementView = findViewById(R.id.textViewFirstAgreement);
        firstAgreementView.setText(getAgreementTitle(0));
        firstAgreementView.setPaintFlags(firstAgreementView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        firstAgreementView.setOnClickListener(this);

        secondAgreementView = findViewById(R.id.textViewSecondAgreement);
        secondAgreementView.setText(getAgreementTitle(1));
        secondAgreementView.setPaintFlags(secondAgreementView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        secondAgreementView.setOnClickListener(this);

        ConfigManager.AboutConfig.AdditionalLinkType additionalLinkType = ConfigManager.AboutConfig.getAdditionalLink();
        additionalLinkView = findViewById(R.id.tvAdditionalLink);
        // The text is set only when a link type exists; visibility also requires the
        // additional-link config flag to be on.
        if (additionalLinkType != null) {
            additionalLinkView.setText(additionalLinkType.getTitleId());
        }
        additionalLinkView.setPaintFlags(additionalLinkView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        additionalLinkView.setOnClickListener(this);
        if (ConfigManager.AboutConfig.isShowAdditionalLink()) {
            additionalLinkView.setVisibility(additionalLinkType != null ? View.VISIBLE : View.GONE);
        } else {
            additionalLinkView.setVisibility(View.GONE);
        }

        // The refer-friends icon lives in the toolbar and is shown only when both the feature gate
        // and the about config allow it.
        if (toolbar != null) {
            referFriendsIcon = toolbar.findViewById(R.id.ivGoToReferFriends);
            if (referFriendsIcon != null) {
                referFriendsIcon.setImageResource(ConfigManager.ReferFriendsConfig.getToolbarIconResId());
                RiderConfigurationRepository riderConfigurationRepository = getRiderConfigurationRepository();
                if (ConfigManager.ReferFriendsGate.isReferFriendsEnabled(riderConfigurationRepository) &&
                        ConfigManager.AboutConfig.isShowReferFriendsInToolbar(riderConfigurationRepository)) {
                    referFriendsIcon.setVisibility(View.VISIBLE);
                } else {
                    referFriendsIcon.setVisibility(View.GONE);
                }
                referFriendsIcon.setOnClickListener(this);
            }
        }
        // Credentials are passed as null when absent. On success the follow-us bar is filled and
        // support options are reloaded, so the heights account for the bar; when the toggle is on,
        // this requests support actions a second time.
        new ProposalAuthLauncher().loadShareConfigurations(this, credentialsRepository.getCredentials().orElse(null), true,
                new ShareConfigListener() {
                    @Override
                    public void onShareConfigLoaded(GetShareConfigurationsResponse response) {
                        List<FollowUsOption> followUsOptions = response.getFollowUsOptions();
                        if (!ListUtils.isEmpty(followUsOptions)) {
                            followUsBar.setVisibility(View.VISIBLE);
                            for (FollowUsOption option : followUsOptions) {
                                FollowUsItem followUsItem = FollowUsItemFactory.create(option);
                                // Options the factory cannot map are skipped, so the bar can end
                                // up visible with fewer items than options.
                                if (followUsItem == null) {
                                    continue;
                                }
                                FollowUsItemView followUsItemView = new FollowUsItemView(getBaseContext());
                                followUsItemView.bind(SupportCenterActivity.this, followUsItem);
                                followUsBar.addView(followUsItemView);
                            }
                        } else {
                            followUsBar.setVisibility(View.GONE);
                        }

                        updateSupportOptionsVisibility();
                    }

                    @Override
                    public void onShareConfigError(Throwable e) {
                        // On error only the bar is hidden; the support-option heights are not
                        // recomputed.
                        followUsBar.setVisibility(View.GONE);
                        logger.error("Couldn't fetch sharing configuration thrown", e);
                    }
                });
        initSupportViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading agreements on resume makes the click handlers use the latest stored data,
        // while the link titles keep the values set in onCreate.
        loadAgreements();
    }

    @Override
    protected void onSupportActionExecuted(boolean isExecutedSuccessfully) {
        logger.debug("SupportCenter: onSupportActionExecuted. success == " + isExecutedSuccessfully);

        // Only a successful action triggers a refresh, which keeps the current list visible while
        // it loads.
        if (isExecutedSuccessfully) {
            loadSupportActions(true);
        }
    }

    @Override
    protected int getHomeIconResource() {
        return R.drawable.ic_back_arrow;
    }
}
