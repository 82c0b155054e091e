package via.rider.activities;

import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import hannover.rider.R;

import via.rider.infra.logging.ViaLogger;
import via.rider.repository.RiderConfigurationRepository;

public class LegalAgreementsWebViewActivity extends BaseWebViewActivity {

  private static final ViaLogger logger = ViaLogger.getLogger(LegalAgreementsWebViewActivity.class);

  /**
   * Creates an intent of {@link LegalAgreementsWebViewActivity} with the given data.
   *
   * @param context   A {@link Context} to start the activity on.
   * @param title     A title for the agreement.
   * @param urlToLoad An url to load.
   * @return An intent of {@link LegalAgreementsWebViewActivity}.
   */
  public static Intent createIntent(final Context context, final String title, final String urlToLoad) {
    // The title and URL travel only as these string-keyed extras, so a renamed key must be renamed
    // wherever the extras are read.
    Intent customCompanyIntent = new Intent(context, LegalAgreementsWebViewActivity.class);
    customCompanyIntent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", title);
    customCompanyIntent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", urlToLoad);
    return customCompanyIntent;
  }

  /**
   * Creates an intent of {@link LegalAgreementsWebViewActivity} of a Privacy Policy..
   *
   * @param context                       A {@link Context} to start the activity on.
   * @param riderConfigurationRepository- A repository with a configured link.
   * @return An intent of {@link LegalAgreementsWebViewActivity}.
   */
  public static Intent createPrivacyPolicyIntent(@NonNull final Context context, @NonNull final RiderConfigurationRepository riderConfigurationRepository) {
    return createIntent(context, context.getResources().getString(R.string.privacy_policy_title), riderConfigurationRepository.getPrivacyPolicyLink());
  }

  /**
   * Creates an intent of {@link LegalAgreementsWebViewActivity} of a Terms of Use.
   *
   * @param context                       A {@link Context} to start the activity on.
   * @param riderConfigurationRepository- A repository with a configured link.
   * @return An intent of {@link LegalAgreementsWebViewActivity}.
   */
  public static Intent createTermsOfUseIntent(@NonNull final Context context, @NonNull final RiderConfigurationRepository riderConfigurationRepository) {
    return createIntent(context, context.getResources().getString(R.string.terms_of_use_title), riderConfigurationRepository.getTermsOfUseLink());
  }

  /**
   * Creates an intent to send an email.
   *
   * @param context A {@link Context} to start the activity on.
   * @param mail    A mail to send.
   * @param subject A subject of the mail.
   * @param body    A body of the mail.
   * @param cc      A Cc email.
   */
  public static Intent createEmailIntent(Context context, final String mail, String subject, String body, String cc) {
    logger.info("Open email");
    final Intent intent = new Intent(Intent.ACTION_SEND);

    // EXTRA_EMAIL takes an array of addresses, so the single recipient is wrapped in one.
    intent.putExtra(Intent.EXTRA_EMAIL, new String[] {mail});
    intent.putExtra(Intent.EXTRA_TEXT, body);
    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
    intent.putExtra(Intent.EXTRA_CC, cc == null ? null : new String[] {cc});
    // The message/rfc822 type limits the chooser to apps that handle email. The intent is only
    // built here; callers start it.
    intent.setType("message/rfc822");

    return intent;
  }

  @Override
  protected void configureWebView(WebView webView) {
    super.configureWebView(webView);
    // Built-in zoom enables pinch gestures, while the on-screen zoom buttons stay hidden.
    webView.getSettings().setSupportZoom(true);
    webView.getSettings().setDisplayZoomControls(false);
    webView.getSettings().setBuiltInZoomControls(true);
  }

  @NonNull
  @Override
  protected WebViewClient createWebViewClient() {
    return new WebViewClient() {
      @Override
      public void onPageFinished(WebView webView, String url) {
        // The final URL is recorded before the base handling runs, and the progress indicator is
        // hidden only after it.
        setUpdatedWebViewUrl(url);
        super.onPageFinished(webView, url);
        setProgressVisible(false);
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView webView, String originalUrl) {
        boolean flag;

        // Branches are checked in order. The policy and terms links are matched before the .pdf
        // test, so they reopen this screen through the configured links instead of loading in
        // place. Returning true stops the WebView from loading the URL itself.
        if (TextUtils.isEmpty(originalUrl)) {
          getWebView().setWebViewClient(null);
          flag = super.shouldOverrideUrlLoading(webView, originalUrl);
        } else if (originalUrl.contains("http://rides.example/privacy-policy")) {
          openPrivacyPolicy();
          flag = true;
        } else if (originalUrl.contains("http://rides.example/terms-of-use")) {
            openTermsOfUse();
          flag = true;
        } else if (originalUrl.contains(".pdf")) {
          // Any URL containing .pdf is shown through the Google Docs viewer, with the original URL
          // appended encoded.
          getWebView().loadUrl("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(originalUrl));
          flag = true;
        } else if (originalUrl.startsWith(MailTo.MAILTO_SCHEME)) {
          // A mailto link becomes an email intent whose recipient, subject, body and Cc come from
          // the parsed link.
          MailTo mailTo = MailTo.parse(originalUrl);
          Intent intent = createEmailIntent(LegalAgreementsWebViewActivity.this, mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());
          startActivity(intent);
          flag = true;
        } else if (originalUrl.startsWith("tel:")) {
          // ACTION_DIAL only fills the number into the dialer; it places no call.
          Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(originalUrl));
          startActivity(intent);
          flag = true;
        } else {
          flag = super.shouldOverrideUrlLoading(webView, originalUrl);
        }
        return flag;
      }
    };
  }

  /**
   * Creates an intent for a Privacy Policy and starts this activity.
   */
  public void openPrivacyPolicy() {
    logger.info("Open privacy policy");
    // A new instance is started with the configured link and this one is finished, so Back does
    // not return to the previous document.
    startSlideActivity(createPrivacyPolicyIntent(this, riderConfigurationRepository));
    finish();
  }

  /**
   * Creates an intent for a Terms of Use and starts this activity.
   */
  public void openTermsOfUse() {
    logger.info("Open terms of use");
    startSlideActivity(createTermsOfUseIntent(this, riderConfigurationRepository));
    finish();
  }

  @Override
  protected boolean isBackNavigationEnabled() {
    return true;
  }

  @Override
  protected boolean isJavaScriptEnabled() {
    return true;
  }
}
