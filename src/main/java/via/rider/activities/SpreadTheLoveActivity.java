/*
 * Shows the referral screen: a header illustration, the rider's personal promo code that can be
 * copied, a share message, an optional disclaimer and a list of share options taken from a server
 * configuration. onCreate hides the content behind a progress view and starts loading the share
 * configuration. If that load fails, it loads a fallback configuration instead, and every success
 * and error branch ends in setLoading(false). Share options are added through addReferralOptions,
 * which appends one block per call to the sharing container. Launch intents should come from
 * createIntent, so that the extras carry the names onCreate reads.
 */
package via.rider.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.forter.mobile.fortersdk.models.TrackType;

import hannover.rider.R;

import java.util.List;

import via.rider.callbacks.ShareConfigListener;
import via.rider.components.CustomTextView;
import via.rider.components.DynamicShareItemView;
import via.rider.frontend.sharing.options.ReferralSharingOption;
import via.rider.frontend.response.GetShareConfigurationsResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.managers.ConfigManager;
import via.rider.managers.ProposalAuthLauncher;
import via.rider.util.TrackingUtils;
import via.rider.util.sharing.ReferralShare;
import via.rider.util.sharing.ReferralShareMapper;

public class SpreadTheLoveActivity extends ToolbarActivity {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(SpreadTheLoveActivity.class);
    /**
     * Outer promo code row, shown or hidden together with personalPromoCodeLayout depending on
     * whether a code was passed in.
     */
    private View promoCodeLayout;
    private ScrollView mainLayoutWrapper;
    private RelativeLayout progressLayout;
    private LinearLayout topLayout;
    private RelativeLayout sharingLayout;
    private CustomTextView personalPromoCodeText;
    private View personalPromoCodeLayout;
    /**
     * Row holding the disclaimer text, hidden whenever the configuration gives none.
     */
    private View cappingLayout;
    private CustomTextView cappingText;

    @Override
    protected int getHomeIconResource() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    protected String getScreenName() {
        // Returns a plain key string rather than a resolved title.
        return "via.rider.repository.SHARE_TOOLBAR_TITLE";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsLogger.logCustomEvent("Opening the referral screen");
        LOGGER.debug("onCreate()");
        sharingLayout = findViewById(R.id.rlSharing);
        LayoutInflater inflater = LayoutInflater.from(this);
        boolean showFreeRides = getIntent().getBooleanExtra("FreeRidesEnabledExtra", false);
        // setLoading(true) below needs both progressLayout and mainLayoutWrapper, so they are
        // looked up first to avoid touching null fields.
        progressLayout = findViewById(R.id.progress_layout);
        mainLayoutWrapper = findViewById(R.id.main_layout_wrapper);
        setLoading(true);

        topLayout = findViewById(R.id.llTop);
        // A true free-rides extra picks the gifts background. A missing extra defaults to false
        // and picks the megaphone one.
        int viewRes = showFreeRides ? R.layout.spread_the_love_bg_gifts : R.layout.spread_the_love_bg_megaphone;
        View backgroundLayout = inflater.inflate(viewRes, null, false);
        topLayout.addView(backgroundLayout);

        promoCodeLayout = findViewById(R.id.llPromoCode);
        cappingLayout = findViewById(R.id.llCappingLayout);
        cappingText = findViewById(R.id.tvCappingText);

        // Results arrive through this listener, and each of its paths, including both fallback
        // outcomes, clears the progress view once an answer or error comes back.
        new ProposalAuthLauncher().loadShareConfigurations(this, getCredentialsOrLogin(), true,
                new ShareConfigListener() {
                    @Override
                    public void onShareConfigLoaded(GetShareConfigurationsResponse response) {
                        showShareMessage(response.getShareMessage(), response.getDisclaimerText());
                        List<ReferralSharingOption> referralSharingOptions = response.getReferralSharingOptions();
                        // Referral options and in-ride options each become a separate vertical
                        // block, added to the sharing container in that order.
                        if (!ListUtils.isEmpty(referralSharingOptions)) {
                            addReferralOptions(referralSharingOptions);
                        }
                        // During a ride the ride itself (its link) can be shared too.
                        if (!ListUtils.isEmpty(response.getInRideSharingOptions())) {
                            addReferralOptions(response.getInRideSharingOptions());
                        }
                        setLoading(false);
                    }

                    @Override
                    public void onShareConfigError(Throwable error) {
                        // Fall back to the secondary configuration source; no share message is shown then
                        ProposalAuthLauncher launcher = new ProposalAuthLauncher();
                        // On failure, the fallback source is asked with the same credentials and
                        // flag.
                        launcher.loadFallbackShareConfigurations(SpreadTheLoveActivity.this, getCredentialsOrLogin(), true,
                                new ShareConfigListener() {
                                    @Override
                                    public void onShareConfigLoaded(GetShareConfigurationsResponse response) {
                                        // The fallback passes null as the message, so the title
                                        // gets no share text and only the disclaimer, if any, is
                                        // shown.
                                        showShareMessage(null, response.getDisclaimerText());
                                        List<ReferralSharingOption> referralSharingOptions = response.getReferralSharingOptions();
                                        if (!ListUtils.isEmpty(referralSharingOptions)) {
                                            addReferralOptions(referralSharingOptions);
                                        }
                                        setLoading(false);
                                    }

                                    @Override
                                    public void onShareConfigError(Throwable error) {
                                        // When both sources fail, the title and the disclaimer are
                                        // both cleared, leaving the background and the promo code.
                                        showShareMessage(null, null);
                                        setLoading(false);
                                    }
                                });

                    }
                });

        personalPromoCodeLayout = findViewById(R.id.personal_promo_code_layout);
        personalPromoCodeText = findViewById(R.id.personal_promo_code_text);
        // createIntent adds this extra only for a non-empty code, so its presence means there is a
        // code to show. For example, createIntent(ctx, "", false) leaves both promo rows hidden.
        if (getIntent().hasExtra("PromoCodeExtra")) {
            personalPromoCodeText.setText(getIntent().getStringExtra("PromoCodeExtra"));
            personalPromoCodeLayout.setVisibility(View.VISIBLE);
            promoCodeLayout.setVisibility(View.VISIBLE);
        } else {
            personalPromoCodeLayout.setVisibility(View.GONE);
            promoCodeLayout.setVisibility(View.GONE);
        }

        // Tapping the code text itself copies it.
        personalPromoCodeText.setOnClickListener(this::onNavigationClick);
    }

    /**
     * Copies the displayed code to the clipboard as plain text and confirms with a toast. Empty
     * text does nothing, so no empty clip, toast or tracking event is produced.
     */
    private void onNavigationClick(View view) {
        String promoCode = personalPromoCodeText.getText().toString();
        if (!TextUtils.isEmpty(promoCode)) {
            TrackingUtils.trackEvent(TrackType.SHARE, "COPY_REFERRAL_CODE");
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("promo_code", promoCode);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, getString(R.string.copied_to_clipboard), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * The free-rides flag is always put on the intent, but the promo code only when it is non-null
     * and non-empty.
     */
    public static Intent createIntent(Context context, @Nullable String promoCode, boolean showFreeRides) {
        Intent intent = new Intent(context, SpreadTheLoveActivity.class);
        if (!TextUtils.isEmpty(promoCode)) {
            intent.putExtra("PromoCodeExtra", promoCode);
        }
        intent.putExtra("FreeRidesEnabledExtra", showFreeRides);
        return intent;
    }

    private void showShareMessage(@Nullable String shareMessage, @Nullable String disclaimerText) {
        CustomTextView title = findViewById(R.id.promo_refer_friends);
        title.setText(shareMessage);
        showCapping(disclaimerText);
    }

    /**
     * A null or empty message hides the disclaimer row; any other text is shown in it.
     */
    private void showCapping(@Nullable String cappingMessage) {
        if (TextUtils.isEmpty(cappingMessage)) {
            cappingLayout.setVisibility(View.GONE);
        } else {
            cappingText.setText(cappingMessage);
            cappingLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Each call creates a new vertical LinearLayout and adds it to sharingLayout, so two calls add
     * two blocks. Options that ReferralShareMapper.map turns into null are skipped without notice.
     * The link-style flag is read once and applied to every item built in this call.
     */
    private void addReferralOptions(@NonNull List<ReferralSharingOption> referralOptions) {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        boolean linkStyle = ConfigManager.ReferFriendsConfig.isTextStyleLink();
        for (ReferralSharingOption referralOption : referralOptions) {
            ReferralShare referralShare = ReferralShareMapper.map(referralOption);
            if (referralShare != null) {
                DynamicShareItemView item = new DynamicShareItemView(this);
                item.bind(this, referralShare, linkStyle);
                linearLayout.addView(item);
            }
        }
        sharingLayout.addView(linearLayout);
    }


    /**
     * Shows either the progress view or the scrolling content, never both.
     */
    private void setLoading(boolean inProgress) {
        if (inProgress) {
            progressLayout.setVisibility(View.VISIBLE);
            mainLayoutWrapper.setVisibility(View.GONE);
        } else {
            progressLayout.setVisibility(View.GONE);
            mainLayoutWrapper.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.spread_the_love;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }
}
