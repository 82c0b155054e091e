/*
 * Runs the subscription-pass screen, from browsing purchase options through buying one to managing
 * the active pass and its auto-renewal. onCreate sets up the views and three reusable fragments.
 * Once the API client connects or fails, a city request leads to loadAccount, and
 * AccountResponseListener picks the fragment to show, fills purchaseOptions and handles any
 * purchase id passed in the intent. Buying goes through a confirmation dialog, a payment nonce for
 * the default method and a MakePurchaseRequest, whose listeners clear isPurchaseInProgress and the
 * progress overlay. Each account, purchase or auto-renew response passes the latest balance back
 * to the caller through setResult.
 */
package via.rider.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.google.android.gms.common.ConnectionResult;
import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import hannover.rider.R;
import via.rider.ViaRiderApplication;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.callbacks.DataListener;
import via.rider.callbacks.RefreshListener;
import via.rider.callbacks.SubscriptionOptionListener;
import via.rider.components.CustomLinkerBar;
import via.rider.components.CustomTextView;
import via.rider.dialog.NewMessageDialog;
import via.rider.fragments.ActiveSubscriptionFragment;
import via.rider.fragments.SubscriptionDetailsFragment;
import via.rider.fragments.SubscriptionsListFragment;
import via.rider.frontend.entity.payment.NonceDetails;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.entity.purchase.BuySubscriptionInfo;
import via.rider.frontend.entity.purchase.PaymentAction;
import via.rider.frontend.entity.purchase.Subscription;
import via.rider.frontend.entity.purchase.SubscriptionPurchaseOption;
import via.rider.frontend.entity.rider.AccountBalance;
import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.frontend.error.CreditCardInvalid;
import via.rider.frontend.error.PaymentError;
import via.rider.frontend.error.TException;
import via.rider.frontend.request.GetAccountRequest;
import via.rider.frontend.request.body.ExtendedSubscriptionBody;
import via.rider.frontend.request.GetExtendedSubscriptionDetailsRequest;
import via.rider.frontend.request.SetAutoRenewRequest;
import via.rider.frontend.request.MakePurchaseRequest;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.GetExtendedSubscriptionDetailsResponse;
import via.rider.frontend.response.MakePurchaseResponse;
import via.rider.frontend.response.SetAutoRenewResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.managers.ConfigManager;
import via.rider.managers.ResponseManager;
import via.rider.model.payments.NonceCreationException;
import via.rider.model.payments.PaymentRequest;
import via.rider.model.payments.TechnicalIssueException;
import via.rider.repository.RideCounterRepository;
import via.rider.util.AnnouncementHelper;
import via.rider.util.DialogUtils;
import via.rider.util.EmailUtils;
import via.rider.util.ImageLoaderUtils;
import via.rider.util.ProfileUtils;
import via.rider.statemachine.AnimatedVisibility;
import via.rider.util.ViewUtils;

/**
 * Hosts the list, details and active-subscription fragments and receives their callbacks: option
 * selection, purchase clicks (onCountChanged), the auto-renew switch (onRefresh) and legal links
 * (onPairUpdated), plus its own terms button click.
 */
public class ViaPassActivity extends BaseProfilePaymentActivity implements View.OnClickListener, RefreshListener, SubscriptionOptionListener, DataListener
{
	/**
	 * Keys accepted by showFragment. Only SUBSCRIPTION_DETAILS is pushed on the back stack; the
	 * other two clear it before being shown.
	 */
	public enum SubscriptionFragment
	{
		SUBSCRIPTION_LIST,
		SUBSCRIPTION_DETAILS,
		ACTIVE_SUBSCRIPTION,
	}
	
	/**
	 * Values sent as the analytics "source" parameter. buildAnalyticsParams and logPurchaseResult
	 * pick BOOK_WITH_DEBIT when opened from an announcement, otherwise CAMPAIGN when opened from a
	 * deep link, otherwise MENU_ACCOUNT.
	 */
	public enum SubscriptionSource
	{
		MENU_ACCOUNT("side_menu"),
		CAMPAIGN("campaign"),
		BOOK_WITH_DEBIT("book_with_debit");
		
		/**
		 * Lowercase string written into analytics maps in place of the enum name.
		 */
		private String eventValue;
		
		SubscriptionSource(String eventValue)
		{
			this.eventValue = eventValue;
		}
		
		public String getEventValue()
		{
			return eventValue;
		}
	}
	

	private static final ViaLogger logger = ViaLogger.getLogger(ViaPassActivity.class);

	/**
	 * Set only by loadToolbarTitle, and only when the cached account already has an active pass
	 * with a non-empty title.
	 */
	private CustomTextView toolbarTitle;

	// view for this activity
	private RelativeLayout progressLayout;
	/**
	 * Shown once an account response has purchase options or an active subscription, and hidden
	 * when the pass is reported unavailable.
	 */
	private RelativeLayout screenContainer;

	/**
	 * Animated visible only while the details fragment is current. Its background is white for
	 * purchasing and the payment colour once a pass is active.
	 */
	private View bottomLayout;

	private CustomTextView termsButton;
	
	/**
	 * After a purchase it stores the new ride-credit balance and clears the flag recording that
	 * the zero-balance notice was shown.
	 */
	private RideCounterRepository rideCounterRepository;
	
	private ImageView cardTypeIcon;
	
	private CustomTextView cardLastDigits;
	
	private RelativeLayout cardForPurchaseLayout;
	
	private View secondDivider;
	
	private CustomLinkerBar openRideCreditBar;

	/**
	 * Besides holding the post-purchase dialog, it makes showPurchaseResult return early while a
	 * previous dialog is still showing.
	 */
	private NewMessageDialog newMessageDialog;

	/**
	 * Read from the intent in readIntentExtras; marks the screen as opened from a deep link for
	 * the analytics source.
	 */
	private boolean isFromDeeplink;
	
	/**
	 * Computed in onCreate; takes precedence over isFromDeeplink when the analytics source is
	 * picked.
	 */
	private boolean isOpenedFromAnnouncement;

	/**
	 * Campaign id from the "~campaign" extra. It is added to analytics maps only when non-empty.
	 */
	@Nullable
	private String campaignId;
	
	/**
	 * Set to true when the purchase confirmation dialog opens, so further purchase clicks are
	 * ignored. It is cleared by cancel, a failed connectivity check, a nonce error, the purchase
	 * response or error, and onStop.
	 */
	private Boolean isPurchaseInProgress = false;
	/**
	 * Starts true and is refreshed from the current persona in onCreate, in the account response,
	 * in showPaymentMethod and in onPersonaTypeChanged. A purchase proceeds only while it is true.
	 */
	private boolean isPersonalProfile = true;
	/**
	 * While true, loadAccount does nothing. It becomes true only on a successful account response,
	 * so after an error a later call loads again. onActivityResult and onNewIntent reset it to
	 * force a reload.
	 */
	private boolean isAccountLoaded;
	
	// via pass fragments
	private ActiveSubscriptionFragment subscriptionFragment;
	/**
	 * Each fragment is created once in onCreate and the same instance is reused by every
	 * showFragment call.
	 */
	private SubscriptionsListFragment subscriptionListFragment;
	private SubscriptionDetailsFragment subscriptionDetailsFragment;

	// via pass (subscription) options
	private LinkedHashMap<Integer, SubscriptionPurchaseOption> purchaseOptions;
	/**
	 * Replaced from each account or purchase response. When it is non-null, the terms button and
	 * the rest of the UI switch to the active-pass state.
	 */
	private Subscription activeSubscription;


	///------------------------------------
	/// OnApiClientConnectionFailed
	///------------------------------------

	private void onApiConnectionFailed(boolean isForcedByTimeout)
	{
		// Loads the account the same way as the connected path. The timeout flag does not change
		// anything, and loadAccount skips the request if the account is already loaded.
		loadAccount(new RequestFailureInvestigation(this.getClass(), "onApiClientConnectionFailed"));
	}
	
	///------------------------------------
	/// Navigate to Open Ride Credit Screen
	///------------------------------------
	private void onOpenRideCreditClicked(View view)
	{
		// Opens the ride-credit screen and closes this one, so going back from there does not
		// return here.
		startSlideActivity(new Intent(this, RideCreditActivity.class));
		finish();
	}


	//------------------------------------------------------------------------------------------------------
	/// OnNoInternetDismiss
	//------------------------------------------------------------------------------------------------------
	private void onNoInternetDismissed(DialogInterface dialog, int which)
	{
		// Closes the screen because onCreate returned early without creating fragments or loading
		// anything.
		finish();
	}
	
	/**
	 * Error listener for the account request. It hides the progress overlay and rethrows the error
	 * so the catch clauses can branch on its runtime type.
	 */
	private class ErrorDialogListener implements ErrorListener
	{
		@Override
		public void onErrorResponse(APIError error)
		{
			progressLayout.setVisibility(View.GONE);
			
			try
			{
				// Rethrowing lets TException be matched before the general APIError clause. For a
				// TException, confirming the dialog also finishes the activity.
				throw error;
			}
			catch (TException dialogError)
			{
				showErrorDialog(error, this::finishActivity);
			}
			catch (APIError apiError)
			{
				showErrorDialog(error, null);
			}
		}

		private void finishActivity(DialogInterface dialog, int which)
		{
			finish();
		}
	}
	
	/**
	 * Success path of loadAccount. It caches the response, picks the fragment, then switches the
	 * bottom area between the active-pass and purchase layouts, and finally handles a purchase id
	 * passed in the intent.
	 */
	private class AccountResponseListener implements ResponseListener<GetAccountResponse>
	{
		@Override
		public void onResponse(GetAccountResponse response)
		{
			// Marked first so later loadAccount calls, such as the one from the connection-failure
			// path, skip the request.
			isAccountLoaded = true;
		
			// Caches the response in the session and publishes it on the event bus for other
			// subscribers.
			ViaRiderApplication.getInstance().getSessionManager().setAccountResponse(response);
			ViaRiderApplication.getInstance().getEventBus().publish(response);
			
			if (response.getRiderAccount().getActiveSubscription() == null)
			{
				// With no active pass, the list is shown unless the details fragment is already
				// current, so a reload while details are open keeps the rider there.
				if (getSupportFragmentManager().findFragmentById(R.id.flFragmentContainer) != subscriptionDetailsFragment)
				{
					showFragment(SubscriptionFragment.SUBSCRIPTION_LIST);
				}
			}
			else
			{
				showFragment(SubscriptionFragment.ACTIVE_SUBSCRIPTION);
			}
			
			AccountBalance accountBalance = response.getRiderAccount().getAccountBalance();
			// Reports the balance back to the caller on every load.
			returnRideCreditBalance(accountBalance);
			
			showPaymentMethod(response.getRiderAccount());
			
			ResponseManager responseManager = ViaRiderApplication.getInstance().getSessionManager();
			refreshPaymentView();
			
			if (response.getBuySubscriptionInfo() != null)
			{
				BuySubscriptionInfo buySubscriptionInfo = response.getBuySubscriptionInfo();
				// The buy info goes to the active-subscription fragment even when no pass is
				// active.
				subscriptionFragment.setBuySubscriptionInfo(buySubscriptionInfo);
			}

			PersonaInfo currentPersona = ProfileUtils.getCurrentPersona();
			if (currentPersona != null)
			{
				// The persona is re-read because the rider may have switched profile since
				// onCreate.
				isPersonalProfile = currentPersona.getPersonaType().equals(PersonaType.PERSONAL);
			}

			progressLayout.setVisibility(View.GONE);

			activeSubscription = response.getRiderAccount().getActiveSubscription();

			// A null value is treated as auto-renew off.
			Boolean autoRenewEnabled = response.getRiderAccount().isAutoRenewSubscription();

			if (activeSubscription != null)
			{
				applySubscriptionState(autoRenewEnabled != null && autoRenewEnabled);
			}
			else
			{
				// create the purchase option table
				purchaseOptions = new LinkedHashMap<>();
				// Rebuilt from scratch on each response. If two options share an id, the later one
				// replaces the value but keeps the first one's position.
				for (SubscriptionPurchaseOption subscriptionOption : response.getSubscriptionPurchaseOptions())
				{
					purchaseOptions.put((int) subscriptionOption.getId(), subscriptionOption);
				}

				// The list gets analytics params with no position or option, so only source,
				// campaign_id and profile_type are set.
				subscriptionListFragment.setOptions(purchaseOptions.values(), buildAnalyticsParams(null, null));

				cardForPurchaseLayout.setVisibility(View.GONE);
				secondDivider.setVisibility(View.VISIBLE);

				termsButton.setText(getTermsOfServiceText());

				// The session response read here is the one cached above, so the ride-credit link
				// is shown only when the config switch is on and this response has credit purchase
				// options.
				if (ConfigManager.ViaPassConfig.isSwitchToRideCreditEnabled() && !ViaRiderApplication.getInstance().getSessionManager().getAccountResponse().getCreditPurchaseOptions().isEmpty())
				{
					openRideCreditBar.setVisibility(View.VISIBLE);
				}

				refreshPaymentView();

				bottomLayout.setBackgroundColor(ContextCompat.getColor(ViaPassActivity.this, R.color.white));
			}

			// The && binds tighter than the ||. The screen proceeds when there are purchase
			// options, or a pass is active, or the activity is finishing; otherwise the
			// unavailable dialog is shown.
			if (response.getSubscriptionPurchaseOptions() != null && !response.getSubscriptionPurchaseOptions().isEmpty() || response.getRiderAccount().getActiveSubscription() != null || isFinishing())
			{
				// The extra is removed as it is read, so an intent-driven purchase is attempted
				// once per intent.
				Integer id = readPurchaseSubscriptionId();
				// The id is matched against the raw response list, not the purchaseOptions map.
				SubscriptionPurchaseOption optionForPurchase = findOptionById(id, response.getSubscriptionPurchaseOptions());
				
				if (optionForPurchase != null)
				{
					if (activeSubscription == null)
					{
						// Opens the option's details as if it had been tapped. Passing true for
						// isAutomatic skips the click analytics event.
						onOptionSelected(optionForPurchase, null, true);
					}
					else
					{
						// show alert that the rider already has an active subscription
						logPurchaseConflict(String.valueOf(id), "viapass_already_active");
						
						// Offers a contact-us button that composes a support email, next to a
						// plain OK.
						DialogUtils.showDialog(ViaPassActivity.this,
								null,
								getResources().getString(R.string.viapass_already_active_error),
								getString(R.string.contact_us),
								this::contactSupport,
								getString(R.string.ok),
								null,
								true);
					}
				}
				else if (id != null)
				{
					// An id that matches no option is logged as a conflict. The back stack is
					// popped before the not-available message is shown.
					logPurchaseConflict(String.valueOf(id), "vipass_does_not_exist");
					
					getSupportFragmentManager().popBackStack();
					DialogUtils.showMessageDialog(ViaPassActivity.this, getString(R.string.viapass_not_available), null);
				}
				
				screenContainer.setVisibility(View.VISIBLE);
			}
			else
			{
				// The message includes the service area name, and confirming it closes the screen.
				DialogUtils.showMessageDialog(ViaPassActivity.this, getResources().getString(R.string.viapass_unavailable_message, responseManager.getServiceAreaName()), this::finishActivity);
				
				screenContainer.setVisibility(View.GONE);
			}
		}

		private void finishActivity(DialogInterface dialog, int which)
		{
			finish();
		}
		
		private void contactSupport(DialogInterface dialog, int which)
		{
			sendFeedback();
		}
	}
	
	/**
	 * Keeps the purchased option so the analytics calls can report its fields and list position.
	 */
	private class PurchaseResponseListener implements ResponseListener<MakePurchaseResponse>
	{
		private SubscriptionPurchaseOption purchaseOption;

		private PurchaseResponseListener(SubscriptionPurchaseOption purchaseOption)
		{
			this.purchaseOption = purchaseOption;
		}

		@Override
		public void onResponse(MakePurchaseResponse response)
		{
			if (response.getAccount() != null)
			{
				// The account is optional in the response; without it the active pass and
				// auto-renew UI are left unchanged.
				activeSubscription = response.getAccount().getActiveSubscription();
				Boolean autoRenewEnabled = response.getAccount().isAutoRenewSubscription();

				applySubscriptionState(autoRenewEnabled != null && autoRenewEnabled);
			}

			// findOptionPosition returns the option's index in purchaseOptions, or -1, and
			// buildAnalyticsParams adds one. The third option inserted gives index 2, logged as
			// "3"; a missing option gives -1, logged as "0".
			logPurchaseResult(purchaseOption, true, findOptionPosition((int) purchaseOption.getId()));
			
			if (response.getAccount() != null)
			{
				ViaRiderApplication.getInstance().getSessionManager().setRiderAccount(response.getAccount());
			}

			showPaymentMethod(response.getAccount());
			
			// The in-progress flag and the overlay are cleared before the result dialog, so the
			// screen is usable again behind it.
			isPurchaseInProgress = false;
			progressLayout.setVisibility(View.GONE);
			
			showPurchaseResult(response);

			if (response.getAccount() != null)
			{
				// The balance is stored only when an account came back, but the zero-balance flag
				// is reset in every case.
				rideCounterRepository.setLastBalanceValue(response.getAccount().getAccountBalance().getBalanceRideCredit());
			}
			rideCounterRepository.setBalanceGoesToZeroShown(false);
		}
	}
	
	/**
	 * Error listener for the purchase request. It logs the failure and clears the in-progress
	 * state before choosing how to show the error.
	 */
	private class PurchaseErrorListener implements ErrorListener
	{
		private SubscriptionPurchaseOption purchaseOption;
		
		private PurchaseErrorListener(SubscriptionPurchaseOption purchaseOption)
		{
			this.purchaseOption = purchaseOption;
		}
		
		@Override
		public void onErrorResponse(APIError error)
		{
			logPurchaseResult(purchaseOption, false, findOptionPosition((int) purchaseOption.getId()));
			
			isPurchaseInProgress = false;
			progressLayout.setVisibility(View.GONE);
			
			try
			{
				// The catch clauses cover errors raised out of handleError by type. Card and
				// payment errors prefer their own announcement, and other API errors try
				// AnnouncementHelper before falling back to a dialog.
				handleError(error, AccessFromScreenEnum.ViaPass);
			}
			catch (CreditCardInvalid | PaymentError creditCardInvalid)
			{
				if (creditCardInvalid.getAnnouncement() != null)
				{
					showAnnouncement(creditCardInvalid.getAnnouncement());
				}
				else
				{
					showErrorDialog(error, null);
				}
			}
			catch (APIError apiError)
			{
				if (!AnnouncementHelper.showAnnouncement(ViaPassActivity.this, apiError.getAnnouncement(), null, null, null))
				{
					showErrorDialog(error, null);
				}
			}
			catch (Throwable throwable)
			{
				// Any other throwable is passed straight to the error dialog.
				showErrorDialog(throwable, null);
			}
		}
	}
	
	/**
	 * Remembers the auto-renew value that was requested, so a failure can put the switch back.
	 */
	private class AutoRenewErrorListener implements ErrorListener
	{
		/**
		 * The value the failed request tried to set.
		 */
		private final boolean autoRenewEnabled;

		private AutoRenewErrorListener(boolean autoRenewEnabled)
		{
			this.autoRenewEnabled = autoRenewEnabled;
		}

		@Override
		public void onErrorResponse(APIError error)
		{
			progressLayout.setVisibility(View.GONE);
			try
			{
				throw error;
			}
			catch (CreditCardInvalid | PaymentError paymentError)
			{
				if (paymentError.getAnnouncement() != null)
				{
					showAnnouncement(paymentError.getAnnouncement());
				}
				else
				{
					showErrorDialog(error, null);
				}
			}
			catch (APIError apiError)
			{
				// For non-payment API errors, confirming the dialog reverts the switch. Card and
				// payment errors leave the switch as the rider set it.
				showErrorDialog(error, new RevertAutoRenewClickListener());
			}
		}
		
		/**
		 * Sets the switch to the opposite of the requested value when the error dialog is clicked.
		 */
		private class RevertAutoRenewClickListener implements DialogInterface.OnClickListener
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (subscriptionFragment != null)
				{
					subscriptionFragment.setAutoRenewChecked(!autoRenewEnabled);
				}
			}
		}
	}

	
	///------------------------------------
	/// Refresh fragment
	///------------------------------------
	@Override
	protected boolean shouldRefreshPayments()
	{
		// Payments are refreshed only once the fragments exist and while the active-subscription
		// fragment is not current.
		return subscriptionFragment != null && !(getSupportFragmentManager().findFragmentById(R.id.flFragmentContainer) instanceof ActiveSubscriptionFragment);
	}
	

	///------------------------------------
	/// Open Legal Agreements Screen
	///------------------------------------
	private void openLegalAgreement(String link, String title)
	{
		// With no connection, checkConnectivity shows its dialog and the link is not opened.
		if (checkConnectivity())
		{
			Intent intent = LegalAgreementsWebViewActivity.createIntent(this, title, link);
			startSlideActivity(intent);
		}
	}

	///------------------------------------
	/// OnPersonaTypeChanged
	///------------------------------------
	@Override
	public void onPersonaTypeChanged(PersonaType newPersona)
	{
		// Re-enables the purchase button that onSwitchProfileClicked disabled while the switch was
		// pending.
		isPersonalProfile = newPersona.equals(PersonaType.PERSONAL);
		subscriptionDetailsFragment.setPurchaseEnabled(true);
	}

	///------------------------------------
	/// Refresh Payment View
	///------------------------------------
	@Override
	public void refreshPaymentView()
	{
		// The active-subscription fragment is refreshed before the base payment view.
		subscriptionFragment.refreshView();
		super.refreshPaymentView();
	}

	///------------------------------------
	/// OnRefresh
	///------------------------------------
	@Override
	public void onRefresh()
	{
		// The auto-renew switch reports through onRefresh; the value to send is read back from the
		// switch itself.
		toggleAutoRenew();
	}
	
	///------------------------------------
	/// Via Pass purchase clicked
	///------------------------------------
	@Override
	public void onCountChanged(Integer id)
	{
		// A null id or a purchase already in progress is only logged.
		if (id != null && !isPurchaseInProgress)
		{
			if (!isPersonalProfile)
			{
				// A business profile cannot buy; the dialog offers to switch to the personal
				// profile instead.
				DialogUtils.showDialog(this, null, getString(R.string.viapass_purchase_while_business_message),
						getString(R.string.viapass_purchase_while_business_switch_profile_btn), this::onSwitchProfileClicked,
						getString(R.string.viapass_purchase_while_business_dismiss_btn), null, true);
			}
			else
			{
				// Set before the dialog opens, so repeated taps are ignored while it is up.
				isPurchaseInProgress = true;

				// The id is the purchaseOptions key built in the account response.
				SubscriptionPurchaseOption option = purchaseOptions.get(id);
				DialogInterface.OnClickListener okListener = (dialog, which) -> onPurchaseConfirmed(option, dialog, which);
				DialogUtils.showDialog(this, null, option.getOptionConfirmation(),
						getString(R.string.confirm), okListener,
						getString(R.string.cancel), (dialog, which) -> onPurchaseCancelled(dialog, which),
						false);
			}
		}
		else
		{
			// The log records the id, the in-progress flag and the personal-profile flag that led
			// to the click being ignored.
			logger.warning(String.format("Purchase was clicked bit ignored. subscriptionId = %1$s, mIsABuyViaPassButtonAlreadyClicked = %2$s, mIsPurchaseEnabled = %3$s", id, isPurchaseInProgress, isPersonalProfile));
		}
	}

	/// ---------------------------------------------------------
	/// OnSwitchProfileClicked - switch profile and buy ViaPass
	/// ---------------------------------------------------------
	private void onSwitchProfileClicked(DialogInterface dialog, int which)
	{
		// The purchase button stays disabled until onPersonaTypeChanged reports the new persona.
		subscriptionDetailsFragment.setPurchaseEnabled(false);
		switchPersona();
	}
	
	/// -----------------------------
	/// OnPurchaseConfirmed - Nonce
	/// -----------------------------
	private void onPurchaseConfirmed(SubscriptionPurchaseOption option, DialogInterface dialog, int which)
	{
		// With no connection the flag is cleared, so the rider can tap purchase again.
		if (!checkConnectivity())
		{
			isPurchaseInProgress = false;
			return;
		}
		
		progressLayout.setVisibility(View.VISIBLE);
		
		// Requests a nonce from the default payment method for the option's amount in cents and
		// currency, tagged with the PURCHASE_CREDIT action and the option id. The subscription is
		// registered through addDisposable, and its outcome goes to onNonceCreated or
		// onNonceError.
		addDisposable(requestPaymentNonceForDefaultMethod(new PaymentRequest(option.getAmountToPayInCents(),
									option.getCurrency(),
									false,
									true),
								PaymentAction.PURCHASE_CREDIT,
								String.valueOf(option.getId()))
				.subscribe(nonce -> onNonceCreated(option, nonce),
					error -> onNonceError(error)));
	}
	
	/// -----------------------------
	/// On Purchase Cancelled
	/// -----------------------------
	private void onPurchaseCancelled(DialogInterface dialog, int which)
	{
		// Cancelling the confirmation releases the in-progress guard.
		isPurchaseInProgress = false;
	}
	
	/// ------------------
	/// OnCardClicked
	/// -----------------
	private void onCardClicked(View view)
	{
		// Tapping the card row opens the change-payment-method screen.
		startSlideActivity(new Intent(this, ChangePaymentMethodActivity.class));
	}
	
	
	

    /// -----------------------------------------------------------------------------------------
    /// Layout and toolbar resources
    /// -----------------------------------------------------------------------------------------
	@Override
	protected int getHomeIconResource()
	{
		return R.drawable.ic_back_arrow;
	}

	@Override
	public int getLayoutResId()
	{
		return R.layout.viapass_activity;
	}

	@Override
	public int getToolbarResId()
	{
		return R.id.toolbar;
	}

	@Override
	public void onApiClientConnected(@Nullable Bundle bundle)
	{
		// The base class runs first; the city request then leads to loadAccount through
		// onApiConnected.
		super.onApiClientConnected(bundle);

		logger.debug("onConnected()");
		// The account is loaded once the API client is ready. onApiClientConnectionFailed loads it the
		// same way.
		requestCity(this::onApiConnected, new RequestFailureInvestigation(this.getClass(), "onApiClientConnected"));
	}
	
	/// -----------------------------------
	/// On Purchase Options Click elements
	/// -----------------------------------
	@Override
	public void onOptionSelected(SubscriptionPurchaseOption option, Integer position, boolean isAutomatic)
	{
		if (!isAutomatic)
		{
			// Only taps by the rider are logged; automatic opening from a purchase id is not.
			AnalyticsLogger.logCustomProperty("viapass_list_click", MParticle.EventType.Other, buildAnalyticsParams(position, option));
		}
		
		// Old details are cleared before the fragment is shown, so a previous option's content is
		// not visible while the request is pending.
		subscriptionDetailsFragment.clearDetails();
		showFragment(SubscriptionFragment.SUBSCRIPTION_DETAILS);
		// Sends credentials, city, current location and the option id as a string. A success fills
		// the details and an error returns to the list.
		GetExtendedSubscriptionDetailsRequest getExtendedSubscriptionDetails = new GetExtendedSubscriptionDetailsRequest(new ExtendedSubscriptionBody(getCredentialsOrLogin(), getCityId(), getCurrentLatLng(), String.valueOf(option.getId())),
																															response -> onSubscriptionDetailsLoaded(position, option, response),
																															error -> showSubscriptionError(error));
		getExtendedSubscriptionDetails.send();
	}
	
	/// -------------------------------------------------
	/// On Subscription details response
	/// ------------------------------------------------
	private void onSubscriptionDetailsLoaded(Integer position, SubscriptionPurchaseOption option, GetExtendedSubscriptionDetailsResponse response)
	{
		Map<String, String> params = buildAnalyticsParams(position, option);
		// The details fragment gets the same analytics map, including position and option fields,
		// for its own events.
		subscriptionDetailsFragment.setDetails(response, params);
	}
	
	/// -------------------------------------------------
	/// Show Subscription error
	/// ------------------------------------------------
	private void showSubscriptionError(APIError error)
	{
		// Showing the list clears the back stack, so the details entry is dropped before the error
		// message appears.
		showFragment(SubscriptionFragment.SUBSCRIPTION_LIST);
		DialogUtils.showMessageDialog(this, error.getFrontendError(), null);
	}
	
	@Override
	public void onApiClientConnectionFailed(@Nullable ConnectionResult result)
	{
		super.onApiClientConnectionFailed(result);
		logger.debug("onConnectionFailed()");
		// The resolution uses local request code 9000. onActivityResult only reacts to 20, so that
		// result goes no further than the base class.
		if (result.hasResolution())
		{
			try
			{
				int REQUEST_RESOLVE_ERROR = 9000;
				result.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
			}
			catch (IntentSender.SendIntentException e)
			{
				// There was an error with the resolution intent.
				logger.error("connection failed: " + e);
			}
		}
		else
		{
			logger.debug("onConnectionFailed() with error: " + result.getErrorCode());
		}
		
		// The account is loaded whether or not a resolution was started.
		requestCity(this::onApiConnectionFailed, new RequestFailureInvestigation(this.getClass(), "onApiClientConnectionFailed"));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 20 forces a fresh account load by clearing the loaded flag first.
		if (requestCode == 20)
		{
			isAccountLoaded = false;
			loadAccount(new RequestFailureInvestigation(ViaPassActivity.class, "onActivityResult"));
		}
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.btnTermsOfService:
			{
				AnalyticsLogger.logCustomEvent("viapass_list_terms_link_click");
				// An active pass supplies its own terms link and title; otherwise the configured
				// subscription terms link and the computed terms text are used.
				if (activeSubscription != null)
				{
					openLegalAgreement(activeSubscription.getTermsLink(), activeSubscription.getTermsStr());
				}
				else
				{
					openLegalAgreement(riderConfigurationRepository.getSubscriptionTermsOfUseLink(), getTermsOfServiceText());
				}
				break;
			}
			
			default:
			{
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// True only when the announcement extra is present and true, and the current payment
		// method type is NRCC.
		isOpenedFromAnnouncement = getIntent().hasExtra("via.rider.activities.RideCreditActivity.EXTRA_OPEN_FROM_ANNOUNCEMENT") && getIntent().getBooleanExtra("via.rider.activities.RideCreditActivity.EXTRA_OPEN_FROM_ANNOUNCEMENT", false) &&
				PaymentMethodType.NRCC.equals(ProfileUtils.getCurrentPaymentDetails().getPaymentMethod());

		// Extras are read before anything uses isFromDeeplink or campaignId.
		readIntentExtras();
		
		rideCounterRepository = new RideCounterRepository(this);
		
		loadToolbarTitle();
		
		progressLayout = findViewById(R.id.progress_layout);
		screenContainer = findViewById(R.id.viapass_screen_container);
		bottomLayout = findViewById(R.id.llBottom);
		cardTypeIcon = findViewById(R.id.ivCardType);
		cardLastDigits = findViewById(R.id.tvCardLastDigits);
		secondDivider = findViewById(R.id.secondDivider);
		
		cardForPurchaseLayout = findViewById(R.id.rlCardForPurchase);
		// Tapping the card row opens payment method selection.
		cardForPurchaseLayout.setOnClickListener(this::onCardClicked);
		
		termsButton = findViewById(R.id.btnTermsOfService);
		termsButton.setOnClickListener(this);
		// Shows the default or configured terms text until an account response changes it.
		termsButton.setText(getTermsOfServiceText());
		termsButton.setVisibility(View.VISIBLE);
		
		openRideCreditBar = findViewById(R.id.open_ride_credit);
		// hide the link to ride credit when the switch is disabled or there are no credit purchase options
		if (!ConfigManager.ViaPassConfig.isSwitchToRideCreditEnabled() || (ViaRiderApplication.getInstance().getSessionManager().getAccountResponse() != null && ViaRiderApplication.getInstance().getSessionManager().getAccountResponse().getCreditPurchaseOptions().size() == 0))
        {
            openRideCreditBar.setVisibility(View.GONE);
        }
        else
        {
            // With no cached account response and the switch on, the link stays visible and
            // clickable.
            openRideCreditBar.setOnClickListener(this::onOpenRideCreditClicked);
        }
		
		// Without a connection, the screen stops before creating fragments or showing progress;
		// dismissing the dialog closes it.
		if (!ConnectivityUtils.isConnected(this))
		{
			DialogUtils.showNoConnectionDialog(this, this::onNoInternetDismissed);
			return;
		}
		
		// The overlay stays up until the account response or its error hides it.
		progressLayout.setVisibility(View.VISIBLE);
		
		PersonaInfo currentPersona = ProfileUtils.getCurrentPersona();
		if (currentPersona != null)
		{
			isPersonalProfile = currentPersona.getPersonaType().equals(PersonaType.PERSONAL);
		}

		// The fragments are only created here and are not added until showFragment runs after the
		// account loads.
		subscriptionFragment = new ActiveSubscriptionFragment();
		subscriptionListFragment = new SubscriptionsListFragment();
		subscriptionDetailsFragment = new SubscriptionDetailsFragment();
		
		// Each back stack change re-evaluates whether the bottom layout should show.
		getSupportFragmentManager().addOnBackStackChangedListener(this::updateBottomLayoutVisibility);
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		
		// setIntent makes readIntentExtras and readPurchaseSubscriptionId see the new intent. The
		// loaded flag is cleared so the account reload, and any new purchase id, are processed.
		setIntent(intent);
		readIntentExtras();
		isAccountLoaded = false;
		loadAccount(new RequestFailureInvestigation(this.getClass(), "onNewIntent"));
	}
	
	private void updateBottomLayoutVisibility()
	{
		// The bottom layout is shown only while the details fragment is in the container.
		boolean isShowBottomLayout = getSupportFragmentManager().findFragmentById(R.id.flFragmentContainer) instanceof SubscriptionDetailsFragment;
		if (isShowBottomLayout)
		{
			ViewUtils.applyAnimatedVisibility(bottomLayout, AnimatedVisibility.ANIMATE_VISIBLE);
		}
		else
		{
			ViewUtils.applyAnimatedVisibility(bottomLayout, AnimatedVisibility.ANIMATE_GONE);
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				// The toolbar arrow behaves like back, so it first pops the details entry when one
				// exists.
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Leaving the screen clears the overlay and the purchase guard.
		progressLayout.setVisibility(View.GONE);
		isPurchaseInProgress = false;
	}

	@Override
	public void onPairUpdated(String link, String title)
	{
		// Opens the link the fragment reports, with the same connectivity check as the terms
		// button.
		openLegalAgreement(link, title);
	}

	/// ------------------------- Nonce callbacks  ------------------------------------------
	
	private void onNonceCreated(SubscriptionPurchaseOption option, Optional nonce) throws Exception
	{
		// send the ViaPass purchase request with the created nonce
		progressLayout.setVisibility(View.VISIBLE);
		// An empty Optional passes a null nonce, which sendPurchaseRequest accepts.
		sendPurchaseRequest(option, (NonceDetails) nonce.orElse(null));
	}
	
	private void onNonceError(Throwable t) throws Exception
	{
		logger.error("Unable to generate nonce");
		if (t != null)
		{
			// A NonceCreationException with a cancel request code counts as the rider cancelling
			// payment, and no dialog is shown for it.
			NonceCreationException exception = t instanceof NonceCreationException ? (NonceCreationException) t : null;
			boolean isUserCancelledGooglePay = exception != null && exception.getCancelRequestCode() != null;
			
			if (!isUserCancelledGooglePay)
			{
				if (t instanceof TechnicalIssueException)
				{
					// A TechnicalIssueException gets the server error text; every other failure
					// gets the payment provider's generic error text.
					DialogUtils.showMessageDialog(ViaPassActivity.this, getString(R.string.error_server), null);
				}
				else
				{
					DialogUtils.showMessageDialog(ViaPassActivity.this, getString(R.string.gpay_regular_error), null);
				}
			}
		}
		
		// Runs for every error, null included, so the screen is always usable again.
		progressLayout.setVisibility(View.GONE);
		isPurchaseInProgress = false;
	}
	
	/// ------------------------------------ BUY VIA PASS -------------------------------------------
	/// ---------------------------------------------------------------------------------------------
	
	private void sendPurchaseRequest(@NonNull SubscriptionPurchaseOption option, @Nullable NonceDetails nonceInfo)
	{
		// Each listener carries the option so success and failure analytics can report it.
		MakePurchaseRequest purchaseSubscriptionRequest = new MakePurchaseRequest(getCredentialsOrLogin(),
				getCityId(),
				option.getId(),
				true,
				getClientInfo(),
				nonceInfo,
				new PurchaseResponseListener(option),
				new PurchaseErrorListener(option));
		
		purchaseSubscriptionRequest.send();
	}
	

	// ---------------- AUTO RENEWAL --------------------
	private void toggleAutoRenew()
	{
		// The switch value is what gets sent. A missing fragment counts as off.
		boolean onOffValue = subscriptionFragment != null && subscriptionFragment.isAutoRenewChecked();
		
		if (!ConnectivityUtils.isConnected(this))
		{
			DialogUtils.showNoConnectionDialog(this, null);
			if (subscriptionFragment != null)
			{
				// Without a connection, the switch is flipped back and nothing is sent.
				subscriptionFragment.setAutoRenewChecked(!onOffValue);
			}

			return;
		}

		if (onOffValue)
		{
			AnalyticsLogger.logCustomProperty("enable_via_pass_auto_renew", MParticle.EventType.Other, new HashMap<String, String>()
			{{
				// ride_id is the string "null" when the ride repository is missing or has no ride
				// id.
				put("ride_id", rideRepository != null ? rideRepository.getRideId().isPresent() ? String.valueOf(rideRepository.getRideId().orElse(null)) : "null" : "null");
			}});
		}
		else
		{
			AnalyticsLogger.logCustomProperty("disable_via_pass_auto_renew", MParticle.EventType.Other, new HashMap<String, String>()
			{{
				put("ride_id", rideRepository != null ? rideRepository.getRideId().isPresent() ? String.valueOf(rideRepository.getRideId().orElse(null)) : "null" : "null");
			}});
		}

		// Also logs the active pass title with "enable" or "disable".
		logAutoRenewUpdate(onOffValue);

		progressLayout.setVisibility(View.VISIBLE);

		logger.debug("VIAPASS_DEBUG, send request for autorenew");
		SetAutoRenewRequest request = new SetAutoRenewRequest(getCredentialsOrLogin(), onOffValue, getCityId(), getClientInfo(),
				new ResponseListener<SetAutoRenewResponse>()
				{
					@Override
					public void onResponse(final SetAutoRenewResponse response)
					{
						progressLayout.setVisibility(View.GONE);

						// With a server message, the balance is returned only after the rider
						// confirms it; otherwise it is returned immediately.
						if (response.getMessage() != null)
						{
							DialogUtils.showMessageDialog(ViaPassActivity.this, response.getMessage(), new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									if (response.getRiderAccount() != null)
									{
										returnRideCreditBalance(response.getRiderAccount().getAccountBalance());
									}
								}
							});
						}
						else if (response.getRiderAccount() != null)
						{
							returnRideCreditBalance(response.getRiderAccount().getAccountBalance());
						}
					}

				}, new AutoRenewErrorListener(onOffValue));
		request.send();
	}
	
	private void readIntentExtras()
	{
		// Both values are read again on each new intent.
		isFromDeeplink = getIntent().getBooleanExtra("via.rider.activities.RideCreditActivity.EXTRA_IS_FROM_DEEPLINK", false);
		campaignId = getIntent().getStringExtra("~campaign");
	}

	private void sendFeedback()
	{
		logger.debug("Send Feedback");
		
		// The overlay stays up until the compose callback hands over an intent, which
		// launchIntentSafely handles.
		progressLayout.setVisibility(View.VISIBLE);
		
		EmailUtils.composeSupportEmail(credentialsRepository.getCredentials(), null, getLastKnownRideId(), this::launchIntentSafely);
	}

	/**
	 * The empty body means base-class requests to change payment visibility have no effect on this
	 * screen.
	 */
	@Override
	protected void updatePaymentVisibility(boolean isVisible)
	{
	}
	
	private void launchIntentSafely(Intent intent)
	{
		// Hides the overlay from sendFeedback before launching the intent. A device with no mail
		// app gets a toast instead of a crash.
		progressLayout.setVisibility(View.GONE);
		try
		{
			startActivity(intent);
		}
		catch (ActivityNotFoundException ex)
		{
			Toast.makeText(ViaPassActivity.this, getString(R.string.couldnt_start_email_app), Toast.LENGTH_LONG).show();
		}
	}

	private void returnRideCreditBalance(AccountBalance accountBalance)
	{
		// Each call replaces the previous result, so the caller receives the balance from the most
		// recent response.
		Intent data = new Intent();
		data.putExtra("via.rider.activities.RideCreditActivity.EXTRA_RIDE_CREDIT_BALANCE", accountBalance.getBalanceAsString());
		setResult(Activity.RESULT_OK, data);
	}

	/**
	 * Switches the screen to the active-pass layout. It needs activeSubscription to be non-null,
	 * since it reads its terms text.
	 */
	private void applySubscriptionState(boolean autoRenewEnabled)
	{
		subscriptionFragment.setSubscription(activeSubscription);
		subscriptionFragment.updateSubscriptionView();

		// hide the ride credit link
		openRideCreditBar.setVisibility(View.GONE);
		
		// hide UI that belongs to available subscriptions
		secondDivider.setVisibility(View.GONE);
		profilePaymentView.setVisibility(View.GONE);

		// The text is set even though the button is hidden at the end.
		termsButton.setText(activeSubscription.getTermsStr());
		
		bottomLayout.setBackgroundColor(ContextCompat.getColor(ViaPassActivity.this, R.color.payment_bg_color));
		subscriptionFragment.setAutoRenewChecked(autoRenewEnabled);
		termsButton.setVisibility(View.GONE);
		logger.debug("VIAPASS_DEBUG, autorenew = " + autoRenewEnabled);
	}
	
	private void showPurchaseResult(MakePurchaseResponse response)
	{
		// Returns early while an earlier new-message dialog is still showing, or once the activity
		// is finishing.
		Dialog dialog = newMessageDialog;
		if (dialog != null && dialog.isShowing() || isFinishing())
		{
			return;
		}
		
		// Without an account in the response, nothing changes here and any stored dialog is reused
		// below.
		if (response.getAccount() != null)
		{
			showFragment(SubscriptionFragment.ACTIVE_SUBSCRIPTION);
			Boolean autoRenewSubscription = response.getAccount().isAutoRenewSubscription();
			boolean autoRenewEnabled = autoRenewSubscription != null && autoRenewSubscription;
			if (response.getAccount() != null)
			{
				ViaRiderApplication.getInstance().getSessionManager().setRiderAccount(response.getAccount());
			}
			profilePaymentView.setVisibility(View.GONE);
			subscriptionFragment.setAutoRenewChecked(autoRenewEnabled);
			// The fragment gets the pass from the response account directly, not from the
			// activeSubscription field.
			subscriptionFragment.setSubscription(response.getAccount().getActiveSubscription());
			
			// show the new message only when it has a header, a title and a subtitle
			if (response.getNewMessage() != null && !TextUtils.isEmpty(response.getNewMessage().getHeader())
					&& !TextUtils.isEmpty(response.getNewMessage().getTitle())
					&& !TextUtils.isEmpty(response.getNewMessage().getSubtitle()))
			{
				// The dialog's action closes it and returns the new balance to the caller.
				newMessageDialog = new NewMessageDialog(this, response.getNewMessage(), new NewMessageDialog.OnActionListener()
				{
					@Override
					public void onAction()
					{
						if (newMessageDialog != null && newMessageDialog.isShowing())
						{
							newMessageDialog.dismissDialog();
						}
						returnRideCreditBalance(response.getAccount().getAccountBalance());
					}
				});
			}
			else
			{
				// Cleared so a dialog from an earlier purchase is not shown again.
				newMessageDialog = null;
			}
		}
		
		Dialog messageDialog = newMessageDialog;
		if (messageDialog != null)
		{
			// Made non-cancelable so only the action closes it and returns the balance.
			messageDialog.setCancelable(false);
			if (!isFinishing())
			{
				newMessageDialog.show();
			}
		}
	}
	
    private void showPaymentMethod(RiderAccount response) 
    {
		if (response != null)
		{
			// Only the default payment method is shown. The last four digits are set only when
			// viewable card details exist, and the icon falls back to a resource chosen by persona
			// when there is no URL.
			PaymentMethodDetails firstPaymentMethodDetails = ProfileUtils.getDefaultPaymentMethod(response);
	
			if (firstPaymentMethodDetails != null)
			{
				if (firstPaymentMethodDetails.getViewableCardDetails() != null)
				{
					cardLastDigits.setText(firstPaymentMethodDetails.getViewableCardDetails().getLastFourDigits());
				}
	
				PersonaInfo currentPersona = ProfileUtils.getCurrentPersona();
				if (currentPersona != null)
				{
					isPersonalProfile = currentPersona.getPersonaType().equals(PersonaType.PERSONAL);
				}
	
				ImageLoaderUtils.loadImageWithPlaceholder(ObjectUtils.resolveOrNull(() -> firstPaymentMethodDetails.getSmallIconUrl()), ProfileUtils.getPaymentMethodIconResId(firstPaymentMethodDetails, isPersonalProfile, false), cardTypeIcon);
			}
		}
	}

	private void onApiConnected(boolean isForcedByTimeout)
	{
		// Loads the account after the city request on a successful connection. The timeout flag
		// does not change anything here.
		loadAccount(new RequestFailureInvestigation(this.getClass(), "onApiClientConnected"));
	}

	private void logAutoRenewUpdate(final boolean autoRenewEnabled)
	{
		final HashMap<String, String> analyticsParams = new HashMap<String, String>()
		{{
			put("viapass_name", String.valueOf(activeSubscription.getTitle()));
			// The key is the literal "status", and the value is "enable" or "disable".
			put("status".toLowerCase(Locale.US), autoRenewEnabled ? "enable" : "disable");
		}};

		AnalyticsLogger.logCustomProperty("viapass_auto_renew_update", MParticle.EventType.Transaction, analyticsParams);
	}

	@Override
	protected String getScreenName()
	{
		// The same key is used by getTermsOfServiceText to look up a configured title.
		return "via.rider.repository.VIAPASS_TOOLBAR_TITLE";
	}

	public String getTermsOfServiceText()
	{
		String defaultViaPassTermOfService = getResources().getString(R.string.viapass_terms_of_service);
		String termsOfServiceFromConfig = riderConfigurationRepository.getToolbarTitle(getScreenName());
		// A non-empty configured title is formatted into the server terms template; an empty or
		// missing one gives the default terms string.
		String viaPassTermOfServiceText = !TextUtils.isEmpty(termsOfServiceFromConfig) ? String.format(getResources().getString(R.string.viapass_terms_of_service_from_server), termsOfServiceFromConfig) : defaultViaPassTermOfService;
		return viaPassTermOfServiceText;
	}

	/// ---------------------------------------------------
	/// Load Account
	/// ---------------------------------------------------
	private void loadAccount(RequestFailureInvestigation failureInvestigation)
	{
		// A no-op once loaded. Callers that need fresh data clear isAccountLoaded first.
		if (!isAccountLoaded)
		{
			progressLayout.setVisibility(View.VISIBLE);
			GetAccountRequest getAccountRequest = new GetAccountRequest(getCredentialsOrLogin(), getCityId(), getClientInfo(), false, new AccountResponseListener(), new ErrorDialogListener());
			// The failure investigation records which entry point started the load.
			getAccountRequest.setFailureInvestigation(failureInvestigation);
			getAccountRequest.send();
		}
	}

	/**
	 * Linear scan of the list that returns the first option whose id equals the requested one.
	 */
	@Nullable
	private SubscriptionPurchaseOption findOptionById(@Nullable Integer id, @Nullable List<SubscriptionPurchaseOption> options)
	{
		if (id != null && options != null && !options.isEmpty())
		{
			for (SubscriptionPurchaseOption option : options)
			{
				// A null id or an empty list yields null.
				if (option.getId() == id)
				{
					return option;
				}
			}
		}
		
		return null;
	}
	
	@Override
	protected boolean shouldShowPaymentView()
	{
		// Returning false keeps the base class's payment view hidden on this screen.
		return false;
	}
	
	private void loadToolbarTitle()
	{
		if (toolbar != null)
		{
			toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
			// Uses the session's cached account from an earlier load, because this runs in
			// onCreate before this screen fetches its own.
			GetAccountResponse getAccountResponse = ViaRiderApplication.getInstance().getSessionManager().getAccountResponse();
			if (getAccountResponse != null)
			{
				RiderAccount riderAccount = getAccountResponse.getRiderAccount();
				Subscription activePass = riderAccount.getActiveSubscription();
				if (activePass != null)
				{
					String toolbarText = activePass.getTitle();
					if (!TextUtils.isEmpty(toolbarText))
					{
						toolbarTitle.setText(toolbarText);
					}
				}
			}
		}
	}

	private boolean checkConnectivity()
	{
		// Shows the no-connection dialog and returns false when offline.
		if (!ConnectivityUtils.isConnected(this))
		{
			DialogUtils.showNoConnectionDialog(this, null);
			return false;
		}
		return true;
	}
	
	@Override
	protected AccessFromScreenEnum getAccessFromScreen()
	{
		// NotAvailable covers the active-subscription fragment and an empty container.
		AccessFromScreenEnum source = AccessFromScreenEnum.NotAvailable;
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.flFragmentContainer);
		if (fragment instanceof SubscriptionsListFragment)
		{
			source = AccessFromScreenEnum.ViaPassList;
		}
		else if (fragment instanceof SubscriptionDetailsFragment)
		{
			source = AccessFromScreenEnum.ViaPass;
		}
		return source;
	}
	
	private void showFragment(SubscriptionFragment fragment)
	{
		// Calls made before the screen is resumed are dropped, not queued.
		if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
		{
			return;
		}

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		Fragment currentFragment = fragmentManager.findFragmentById(R.id.flFragmentContainer);

		Fragment fragmentToShow;
		switch (fragment)
		{
			case SUBSCRIPTION_DETAILS:
			{
				fragmentToShow = subscriptionDetailsFragment;
				// Details go on the back stack, so back returns to the previous fragment.
				fragmentTransaction.addToBackStack(null);
				break;
			}
			
			case ACTIVE_SUBSCRIPTION:
			{
				fragmentToShow = subscriptionFragment;
				// The inclusive pop clears every back stack entry, so back from here leaves the
				// activity.
				getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				break;
			}
			
			default:
			{
				fragmentToShow = subscriptionListFragment;
				getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				break;
			}
		}

		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		
		// The container is replaced only when the fragment class differs, so repeat calls for the
		// same fragment commit nothing.
		if (!fragmentToShow.getClass().equals(currentFragment != null ? currentFragment.getClass() : null))
		{
			fragmentTransaction.replace(R.id.flFragmentContainer, fragmentToShow);
			// commitAllowingStateLoss lets the change go through even after the activity state has
			// been saved.
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	private void logPurchaseConflict(String subscriptionOptionId, String errorType)
	{
		Map<String, String> params = new HashMap<>();

		// The source is always campaign here, whatever the intent flags are.
		params.put("source", SubscriptionSource.CAMPAIGN.getEventValue());

		if (!TextUtils.isEmpty(campaignId))
		{
			params.put("campaign_id", campaignId);
		}

		params.put("credit_purchase_option_id", subscriptionOptionId);
		params.put("error_type", errorType);

		AnalyticsLogger.logCustomProperty("viapass_conflict_message", MParticle.EventType.Other, params);
	}

	private void logPurchaseResult(SubscriptionPurchaseOption purchaseOption, boolean isSuccess, Integer position)
	{
		if (purchaseOption != null)
		{
			HashMap<String, String> params = new HashMap<>();

			params.put("term_days", String.valueOf(purchaseOption.getTermDays()));
			params.put("status", isSuccess ? "Success" : "Failure");
			params.put("cost_pre_tax", String.valueOf(purchaseOption.getAmountToPayInCents()));
			params.put("tax_included", purchaseOption.getIncludesTax() ? "Yes" : "No");
			params.put("city_id", String.valueOf(getCityId()));
			params.put("viapass_type", purchaseOption.getType());

			// Same source precedence as buildAnalyticsParams: announcement, then deep link, then
			// menu.
			params.put("source", isOpenedFromAnnouncement ? SubscriptionSource.BOOK_WITH_DEBIT.getEventValue() : isFromDeeplink ? SubscriptionSource.CAMPAIGN.getEventValue() : SubscriptionSource.MENU_ACCOUNT.getEventValue());

			AnalyticsLogger.logCustomProperty("Viapass_purchase", MParticle.EventType.Transaction, params);

			Map<String, String> resultParams = buildAnalyticsParams(position, purchaseOption);
			// This second event uses lowercase status values, "success" or "fail", and the shared
			// params with list position.
			resultParams.put("status".toLowerCase(), isSuccess ? "Success".toLowerCase() : "Fail".toLowerCase());
			AnalyticsLogger.logCustomProperty("viapass_purchase_result", MParticle.EventType.Transaction, resultParams);
		}
	}
	
	private Map<String, String> buildAnalyticsParams(@Nullable Integer position, @Nullable SubscriptionPurchaseOption option)
	{
		Map<String, String> params = new HashMap<>();
		
		// If the screen was opened from an announcement and also from a deep link, the source is
		// "book_with_debit".
		params.put("source", isOpenedFromAnnouncement ? SubscriptionSource.BOOK_WITH_DEBIT.getEventValue() : isFromDeeplink ? SubscriptionSource.CAMPAIGN.getEventValue() : SubscriptionSource.MENU_ACCOUNT.getEventValue());
		
		if (!TextUtils.isEmpty(campaignId))
		{
			params.put("campaign_id", campaignId);
		}
		
		if (position != null)
		{
			// The position is zero-based and the logged index is one-based, so the first item is
			// "1".
			params.put("index_in_list", String.valueOf(position + 1));
		}
		
		if (option != null)
		{
			params.put("viapass_name", String.valueOf(option.getOptionExplanation()));
			params.put("credit_purchase_option_id", String.valueOf(option.getId()));
			params.put("viapass_type", option.getType());
			params.put("term_days", String.valueOf(option.getTermDays()));
			params.put("display_cost", String.valueOf(option.getAmountToPayInCents()));
		}
		
		// "N/A" when no persona is set, otherwise "Personal" or "Business".
		params.put("profile_type", ProfileUtils.getCurrentPersona() != null ? ProfileUtils.getCurrentPersona().getPersonaType() == PersonaType.PERSONAL ? "Personal" : "Business" : "N/A");
		
		return params;
	}

	@Nullable
	private Integer readPurchaseSubscriptionId()
	{
		Integer id = null;
		
		// Removed after reading even when the value does not parse. "12" gives 12; a non-numeric
		// value or an empty one gives null.
		if (getIntent().hasExtra("purchase_subscription_id"))
		{
			String subscriptionId = getIntent().getStringExtra("purchase_subscription_id");
			if (!TextUtils.isEmpty(subscriptionId))
			{
				try
				{
					id = Integer.valueOf(subscriptionId);
				}
				catch (Exception ignored)
				{
				}
			}

			getIntent().removeExtra("purchase_subscription_id");
		}
		
		return id;
	}

	/**
	 * Returns the position of the specified subscription option clicked by the user (e.g. 0 - the first on the list; 1 - the second on the list; and so on), or -1 if it is not found
	 */
	private Integer findOptionPosition(Integer optionId)
	{
		int position = 0;

		// purchaseOptions is a LinkedHashMap, so its keys are iterated in insertion order to find the position
		for (Integer entry : purchaseOptions.keySet())
		{
			// Keys inserted as 7, 3 and 9 give positions 0, 1 and 2, so id 9 returns 2.
			if (entry.equals(optionId))
			{
				return position;
			}

			position++;
		}

		return -1;
	}

}
