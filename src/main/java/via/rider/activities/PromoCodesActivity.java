package via.rider.activities;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import hannover.rider.R;

import via.rider.frontend.request.UsePromoCodeRequest;
import via.rider.frontend.response.UsePromoCodeResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.util.DialogUtils;

/**
 * The promo code screen the menu, payment screens and booking errors open: the rider types a code
 * on the PromoCodeActivity form, and the code is applied to the account with UsePromoCodeRequest.
 * Only an accepted code returns RESULT_OK (with the code under PromoCodeActivity's result key), so
 * callers refresh what the promotion may change; a refused code shows the server's error and the
 * screen stays open.
 */
public class PromoCodesActivity extends PromoCodeActivity {

    private static final ViaLogger logger = ViaLogger.getLogger(PromoCodesActivity.class);

    private boolean isRequestInProgress;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toolbarDone) {
            EditText promoCodeEditText = findViewById(R.id.promo_code_et);
            String promoCode = promoCodeEditText.getText().toString().trim();
            applyPromoCode(promoCode);
        } else {
            super.onClick(v);
        }
    }

    private void applyPromoCode(String promoCode) {
        if (isRequestInProgress) {
            return;
        }
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showNoConnectionDialog(this, null);
            return;
        }

        isRequestInProgress = true;
        setProgressVisible(true);
        new UsePromoCodeRequest(getCredentialsOrLogin(), getCityId(), promoCode, getClientInfo(),
                response -> onPromoCodeApplied(promoCode, response),
                this::onPromoCodeError).send();
    }

    private void onPromoCodeApplied(String promoCode, UsePromoCodeResponse response) {
        isRequestInProgress = false;
        setProgressVisible(false);
        logger.debug("promo code applied");
        Intent result = new Intent();
        result.putExtra("PromoCodeActivity.PROMOCODE.EXTRA", promoCode);
        setResult(RESULT_OK, result);
        KeyboardUtils.hideKeyboard(this);
        finish();
    }

    private void onPromoCodeError(APIError error) {
        isRequestInProgress = false;
        setProgressVisible(false);
        logger.error("promo code was not applied", error);
        showErrorDialog(error, null);
    }

    private void setProgressVisible(boolean visible) {
        View progress = findViewById(R.id.progress_layout);
        if (progress != null) {
            progress.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        View done = findViewById(R.id.toolbarDone);
        if (done != null) {
            done.setEnabled(!visible);
        }
    }
}
