/*
 * Builds the side navigation drawer: a profile header plus a list of menu item views created from
 * the menu metadata held by the rider configuration repository. A LiveData observer on the
 * repository's menu view state decides whether the drawer shows the menu, a loading skeleton, or
 * an error panel with retry and contact-support buttons. Account data from the session manager and
 * event-bus events toggle item visibility, badges and the email-verification marker, while clicks
 * are forwarded to the hosting activity's listener. Profile photos picked or taken through the
 * image picker are cropped, saved under the account id and loaded into the header with Glide.
 */
package via.rider.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mparticle.MParticle;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import hannover.rider.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.greenrobot.eventbus.Subscribe;

import via.rider.ViaRiderApplication;
import via.rider.activities.BaseRiderActivity;
import via.rider.tracking.AnalyticsTracker;
import via.rider.menu.events.DrawerItemClickEvent;
import via.rider.menu.events.MenuFallbackLateLoadingResultEvent;
import via.rider.callbacks.NavigationDrawerListener;
import via.rider.components.CircleImageView;
import via.rider.components.CustomTextView;
import via.rider.components.dynamicmenu.InboxMenuItemView;
import via.rider.components.dynamicmenu.MenuItemView;
import via.rider.components.dynamicmenu.MenuSkeletonView;
import via.rider.eventbus.event.NextJourneysCountChangeEvent;
import via.rider.eventbus.event.EmailVerifiedEvent;
import via.rider.eventbus.event.InboxCountChangeEvent;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.purchase.SubscriptionPurchaseOption;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.entity.rider.dynamicmenu.MenuItem;
import via.rider.frontend.entity.rider.dynamicmenu.MenuMetadata;
import via.rider.frontend.entity.verification.VerificationState;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.managers.ConfigManager;
import via.rider.model.NavigationDrawerItem;
import via.rider.model.SerializableUserPhoto;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.repository.UserPhotoRepository;
import via.rider.util.login.LoginNavigator;
import via.rider.util.InboxBadgeManager;
import via.rider.util.NameFormatUtil;
import via.rider.util.ImagePicker;

import static android.os.AsyncTask.execute;
import static android.text.TextUtils.isEmpty;
import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;
import static org.greenrobot.eventbus.ThreadMode.MAIN;
import static via.rider.model.NavigationDrawerItem.BILLING;
import static via.rider.model.NavigationDrawerItem.CONCESSION_VISUALIZATION;
import static via.rider.model.NavigationDrawerItem.EDIT_PROFILE;
import static via.rider.model.NavigationDrawerItem.FEEDBACK;
import static via.rider.model.NavigationDrawerItem.INBOX;
import static via.rider.model.NavigationDrawerItem.SCHEDULED_RIDES;
import static via.rider.model.NavigationDrawerItem.URL;
import static via.rider.model.NavigationDrawerItem.VIAPASS;
import static via.rider.repository.RiderConfigurationRepository.MenuViewState.LOADING;

/**
 * Fragment for the navigation drawer layout.
 */
public class NavigationDrawerFragment extends Fragment implements View.OnClickListener {

    private static final ViaLogger logger = ViaLogger.getLogger(NavigationDrawerFragment.class);

    /**
     * Header and container views are assigned in onViewCreated and stay null before it runs.
     */
    private CircleImageView profilePhotoView;
    private CustomTextView usernameView;
    private LinearLayout menuButtonsContainer;

    /**
     * Source image URI for the picker flow: set from the gallery result, replaced by the cropped
     * output after cropping, and used by saveCroppedPhoto to resolve a file path.
     */
    private Uri selectedImageUri;

    private ImageView emailAttentionView;

    private UserPhotoRepository userPhotoRepository;
    private CredentialsRepository credentialsRepository;
    private NavigationDrawerListener drawerItemListener;
    /**
     * Set in onAttach from the hosting BaseRiderActivity, so it is available before
     * onActivityCreated registers the observer.
     */
    private RiderConfigurationRepository riderConfigurationRepository;

    protected FeatureToggleRepository featureToggleRepository;

    /**
     * True only after buildMenu found metadata with at least one item; refreshMenu rebuilds while
     * it is false.
     */
    private boolean menuBuilt;
    private MenuSkeletonView menuSkeletonView;
    private View menuErrorView;
    private ViewGroup rootContainer;
    /**
     * Last state seen by onMenuViewStateChanged, kept to detect a transition out of LOADING.
     */
    private RiderConfigurationRepository.MenuViewState menuViewState;
    /**
     * Lets the image picker launch its screens from this fragment, so their results return to
     * onActivityResult here.
     */
    private ImagePicker.ActivityStarter imagePickerLauncher = this::startActivityForResult;
    /**
     * Maps each drawer item type to its view; buildMenu replaces the whole map, and lookups return
     * null for types the menu did not include.
     */
    private HashMap<NavigationDrawerItem, MenuItemView> menuItemViews = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Observing with the view lifecycle owner drops the observer when the view is destroyed.
        riderConfigurationRepository.getMenuViewState().observe(getViewLifecycleOwner(), this::onMenuViewStateChanged);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host context must implement NavigationDrawerListener; a failed cast is rethrown
            // as an IllegalAccessError, which stops attachment.
            drawerItemListener = (NavigationDrawerListener) context;
        } catch (ClassCastException ccex) {
            throw new IllegalAccessError("Activity MUST implement IDrawerItemSelectedListener");
        }

        // Also requires the activity to be a BaseRiderActivity, otherwise this cast throws.
        riderConfigurationRepository = ((BaseRiderActivity) getActivity()).getRiderConfigurationRepository();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        userPhotoRepository = new UserPhotoRepository(getActivity());

        featureToggleRepository = new FeatureToggleRepository(getActivity());

        rootContainer = view.findViewById(R.id.rlRootDrawerContainer);

        menuButtonsContainer = view.findViewById(R.id.drawer_buttons_container);

        usernameView = view.findViewById(R.id.drawer_username);

        RelativeLayout menuTopLayout = view.findViewById(R.id.menuTopLayout);
        menuTopLayout.setOnClickListener(this);
        profilePhotoView = view.findViewById(R.id.drawer_profile_photo);
        emailAttentionView = view.findViewById(R.id.ivAttention);

        menuSkeletonView = view.findViewById(R.id.menuSkeletonView);
        menuErrorView = view.findViewById(R.id.tvMenuError);
        menuErrorView.findViewById(R.id.tvContactSupport).setOnClickListener(this);
        menuErrorView.findViewById(R.id.btnTryAgain).setOnClickListener(this);

        // Must run before the inbox lookup below, because getMenuItemView reads the map that
        // buildMenu fills.
        buildMenu();

        int topMargin = ActivityUtil.getStatusBarHeight(getActivity());
        // Pushes the header below the status bar by the bar's height.
        menuTopLayout.setPadding(0, topMargin, 0, 0);

        RelativeLayout.LayoutParams menuButtonsContainerParams;
        menuButtonsContainerParams = (RelativeLayout.LayoutParams) menuButtonsContainer.getLayoutParams();

        MenuItemView inboxItemView = getMenuItemView(INBOX);

        // With an inbox item the list sits flush at the top and shows the current badge; without
        // one it gets the menu_var_margin_top offset instead.
        if (hasInboxItem()) {
            setViewVisibility(inboxItemView, View.VISIBLE);
            menuButtonsContainerParams.setMargins(0, 0, 0, 0);
            int badge = InboxBadgeManager.getInboxBadgeCount();
            updateInboxBadge(badge);
            logger.debug("INBOX_CHECK, setInboxBadge = " + badge);
        } else {
            int topMarginMenu = getResources().getDimensionPixelOffset(R.dimen.menu_var_margin_top);
            menuButtonsContainerParams.setMargins(0, topMarginMenu, 0, 0);
            setViewVisibility(inboxItemView, View.GONE);
        }

        updateScheduledRidesVisibility();

        // Applies the cached account response through the same handler the event bus uses, so the
        // drawer is filled without waiting for a new event.
        GetAccountResponse getAccountResponse = ViaRiderApplication.getInstance().getSessionManager().getAccountResponse();
        onGetAccountResponse(getAccountResponse);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results from any request are ignored here.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {

            // image picked from the gallery
            case 10: {

                // Keeps the gallery URI so the crop step and the later path lookup use it.
                selectedImageUri = data.getData();
                ImagePicker.startCrop(getActivity(), selectedImageUri, imagePickerLauncher);

                break;
            }
            // photo taken into the already known uri
            case 11: {
                ImagePicker.startCrop(getActivity(), selectedImageUri, imagePickerLauncher);
                break;
            }
            // result of the crop screen
            case 203: {
                handleCropResult(resultCode, data);

                break;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (this.selectedImageUri != null) {

            outState.putString("selected_image",
                    this.selectedImageUri.toString());
        }

    }

    private void handleCropResult(int resultCode, Intent data) {
        // Reads the crop screen's result out of the returned intent.
        final CropImageView.CropResult result = CropImage.getActivityResult(data);

        if (resultCode == Activity.RESULT_OK) {
            // Replaces the source URI with the cropped image's URI so saveCroppedPhoto stores the
            // cropped file.
            selectedImageUri = result.getUri();
        } else if (resultCode == 204) {
            // crop failed
            Toast.makeText(getContext(), result.getError().getMessage(), Toast.LENGTH_SHORT).show();
            logger.error(result.getError().getMessage());
        }

        // Runs in every case, saving whatever selectedImageUri holds at this point.
        saveCroppedPhoto();
    }


    /**
     * Add ViaRider navigation drawer menu buttons
     */
    private void buildMenu() {
        // Metadata may be absent before configuration loads; then no views are created and the
        // loading or error state is shown instead.
        MenuMetadata menuMetadata = getConfigRepository().getMenuMetadata();

        if (menuMetadata != null) {
            List<MenuItemView> regularItemViews = new ArrayList<>();
            // A fresh map drops the views of any previous build.
            menuItemViews = new HashMap<>();
            List<MenuItem> menuItems = menuMetadata.getMenuItems();

            if (!ListUtils.isEmpty(menuItems)) {
                for (MenuItem menuItem : menuItems) {
                    String menuItemType = menuItem.getType();
                    // Types that convertType cannot map come back null and are skipped with a
                    // warning.
                    NavigationDrawerItem drawerItemType = NavigationDrawerItem.convertType(menuItemType);

                    if (drawerItemType == null) {
                        logger.warning("Unsupported menu item: " + menuItemType);
                        continue;
                    }

                    // URL items are dropped when their action data yields no url, e.g. a missing
                    // action or an empty string.
                    if (URL.equals(drawerItemType) && isEmpty(ObjectUtils.resolveOrNull(() -> menuItem.getActionData().getUrl()))) {
                        logger.warning("Unsupported menu item: " + menuItemType + ", missing url");
                        continue;
                    }

                    FragmentActivity activity = getActivity();
                    MenuItemView menuItemView;
                    // Only INBOX gets the specialised view, and it is kept out of the regular list
                    // so it can be placed first.
                    boolean isSpecialMenuItem = INBOX.equals(drawerItemType);
                    if (isSpecialMenuItem) {
                        menuItemView = new InboxMenuItemView(activity);
                    } else {
                        menuItemView = new MenuItemView(activity);
                    }
                    menuItemView.bind(menuItem, drawerItemType, activity, getConfigRepository());
                    // Registers each item with the repository as the source of that item's toolbar
                    // title.
                    riderConfigurationRepository.setToolbarTitle(menuItem, drawerItemType);
                    menuItemView.setOnClickListener(this);
                    // If a type appears twice, the map keeps only the later view while both
                    // regular views still go into the list.
                    menuItemViews.put(drawerItemType, menuItemView);
                    if (!isSpecialMenuItem) {
                        regularItemViews.add(menuItemView);
                    }
                }
                // Clears previous children before re-adding, so a rebuild does not duplicate rows;
                // the inbox, when present, comes first, followed by the other items in metadata
                // order.
                menuButtonsContainer.removeAllViews();
                addMenuItemView(getMenuItemView(INBOX), menuButtonsContainer);

                for (MenuItemView menuItemView : regularItemViews) {
                    menuButtonsContainer.addView(menuItemView);
                    menuItemView.refreshIcon();
                }
                // An empty item list leaves menuBuilt false so refreshMenu tries again on the next
                // resume, though the content panel is still shown.
                menuBuilt = true;
            } else {
                logger.error("Missing menu items");
                menuBuilt = false;
            }
            showMenuContent();
        } else {
            handleMissingMenu();
            menuBuilt = false;
        }
    }

    private void showMenuContent() {
        menuErrorView.setVisibility(View.GONE);
        menuSkeletonView.hide();
        rootContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps the existing views; it refreshes the connectivity checker and then the icon of every
     * tracked item.
     */
    private void clearMenuViews() {
        ConnectivityChecker.getInstance().refresh();
        if (menuItemViews != null && !menuItemViews.isEmpty()) {
            for (MenuItemView menuItemView : menuItemViews.values()) {
                if (menuItemView != null) {
                    menuItemView.refreshIcon();
                }
            }
        }
    }

    /**
     * Adds a view only when it exists and reports whether it did; a null view, e.g. no INBOX item
     * in the menu, is skipped.
     */
    private boolean addMenuItemView(MenuItemView menuItemView, ViewGroup parent) {
        boolean isAdded = false;
        if (menuItemView != null) {
            parent.addView(menuItemView);
            menuItemView.refreshIcon();
            isAdded = true;
        }
        return isAdded;
    }

    private boolean hasInboxItem() {
        return getMenuItemView(INBOX) != null;
    }

    /**
     * Called on resume: refreshes icons, rebuilds only if the last build produced no items, then
     * re-evaluates the scheduled-rides row.
     */
    public void refreshMenu() {
        clearMenuViews();
        if (!menuBuilt) {
            buildMenu();
        }
        updateScheduledRidesVisibility();
    }

    /**
     * Save cropped photo.
     */
    private void saveCroppedPhoto() {

        // Retrieve the image path.
        String path = ImagePicker.getImagePath(getActivity(), selectedImageUri);

        // Failed to retrieve the path of the selected image.
        // Do nothing.
        if (TextUtils.isEmpty(path)) {
            return;
        }

        CredentialsRepository credentialsRepository = getCredentialsRepository();

        // The path is stored only when credentials hold an account, so the photo is saved under
        // that account id.
        if (credentialsRepository != null && credentialsRepository.getCredentials() != null &&
                credentialsRepository.getCredentials().get() != null) {
            long accountId = getCredentialsRepository().getCredentials().get().getId();
            userPhotoRepository.add(new SerializableUserPhoto(accountId, path));

            // Set the newly selected profile photo in navigation drawer.
            DrawableTypeRequest<String> selectedImage = Glide.with(ViaRiderApplication.getInstance()).load(path);
            // Glide caches the decoded result on disk and shows the default user icon until the
            // file loads, with no transformation or animation.
            selectedImage.diskCacheStrategy(DiskCacheStrategy.RESULT);
            selectedImage.placeholder(R.drawable.ic_default_user_icon);
            selectedImage.dontTransform();
            selectedImage.dontAnimate();
            selectedImage.into(profilePhotoView);
        }
    }

    protected void openDrawerItem(NavigationDrawerItem item) {
        // Header and fallback actions carry no menu item data, so null is passed.
        notifyDrawerItemSelected(item, null);
    }

    protected void notifyDrawerItemSelected(NavigationDrawerItem menuItem, MenuItem menuItemData) {
        // Selections are dropped when no listener is set.
        if (drawerItemListener != null) {
            drawerItemListener.onDrawerItemSelected(menuItem, menuItemData);
        }
    }

    public void updateProfileInfo(GetAccountResponse currentData) {
        if (currentData != null) {
            // The rider account and profile are read without null checks, so the response must
            // carry both.
            RiderProfile profile = currentData.getRiderAccount().getRiderProfile();

            if (usernameView != null) {
                String profileName = NameFormatUtil.formatName(getActivity(),
                        getConfigRepository(),
                        profile.getName());
                usernameView.setText(profileName);
            }

            // The attention icon shows only when a verification state exists and equals
            // NOT_VERIFIED; a missing state hides it.
            if (currentData.getRiderAccount().getEmailVerificationState() != null &&
                    VerificationState.NOT_VERIFIED.equals(currentData.getRiderAccount().getEmailVerificationState().getState())) {
                emailAttentionView.setVisibility(View.VISIBLE);
            } else {
                emailAttentionView.setVisibility(View.GONE);
            }
        }
    }

    private void refreshProfilePhoto() {
        userPhotoRepository = new UserPhotoRepository(getActivity());
        GetAccountResponse getAccountResponse = ViaRiderApplication.getInstance().getSessionManager().getAccountResponse();
        updateProfileInfo(getAccountResponse);

        // Without stored credentials the user is sent to the login screen instead of loading a
        // photo.
        Optional<AuthCredentials> authCredentials = getCredentialsRepository().getCredentials();

        if (authCredentials.isPresent()) {
            long accountId = authCredentials.get().getId();

            SerializableUserPhoto serializableUserPhoto = userPhotoRepository.getUserPhotoById(accountId);

            // A stored photo with a path is loaded through Glide and gets the selected border
            // color; otherwise the default icon and unselected border are used.
            if (serializableUserPhoto != null && !TextUtils.isEmpty(serializableUserPhoto.getPath())) {
                // Set the profile photo in navigation drawer, if exists.
                DrawableTypeRequest<String> selectedImage = Glide.with(ViaRiderApplication.getInstance()).load(serializableUserPhoto.getPath());
                selectedImage.diskCacheStrategy(DiskCacheStrategy.RESULT);
                selectedImage.placeholder(R.drawable.ic_default_user_icon);
                selectedImage.dontTransform();
                selectedImage.dontAnimate();
                selectedImage.into(profilePhotoView);
                profilePhotoView.setBorderColor(ContextCompat.getColor(getActivity(), R.color.profile_photo_selected_bg_color));

            } else {
                profilePhotoView.setImageResource(R.drawable.ic_default_user_icon);
                profilePhotoView.setBorderColor(ContextCompat.getColor(getActivity(), R.color.profile_photo_unselected_bg_color));
            }
        } else {
            LoginNavigator.navigateToLogin((BaseRiderActivity) getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Profile first, then menu, so both reflect changes made while the fragment was paused.
        refreshProfilePhoto();
        refreshMenu();
    }

    private MenuItemView getMenuItemView(NavigationDrawerItem itemType) {
        // Returns null for item types that the current menu does not contain.
        return menuItemViews != null ? menuItemViews.get(itemType) : null;
    }

    @Override
    public void onClick(View view) {
        logger.info("Click");

        // Dispatches by view id first (header, support link, retry button) and only then treats
        // any other MenuItemView as a menu row.
        if (view.getId() == R.id.menuTopLayout) {
            logger.info("Click on edit profile");
            openDrawerItem(EDIT_PROFILE);
        } else if (view.getId() == R.id.tvContactSupport) {
            openDrawerItem(FEEDBACK);
            AnalyticsLogger.logCustomEvent("menu_fallback_contact_support_click", MParticle.EventType.Navigation);
        } else if (view.getId() == R.id.btnTryAgain) {
            FragmentActivity activity = getActivity();
            if (activity instanceof BaseRiderActivity) {
                ((BaseRiderActivity) activity).loadRiderConfiguration();
                AnalyticsLogger.logCustomEvent("menu_fallback_retry_click", MParticle.EventType.Navigation);
                getConfigRepository().onLoadingConfiguration();
            }
        } else if (view instanceof MenuItemView) {
            MenuItemView menuItemView = (MenuItemView) view;
            NavigationDrawerItem drawerItem = menuItemView.getNavigationDrawerItem();
            logger.info("Click on " + drawerItem);
            // Passes both the item type and its menu data so the listener can use action data such
            // as a url.
            notifyDrawerItemSelected(drawerItem, menuItemView.getMenuItem());
            AnalyticsTracker.getInstance().trackAnalyticsLog(new DrawerItemClickEvent(drawerItem));
        }
    }

    private CredentialsRepository getCredentialsRepository() {
        // Created lazily on first use and reused afterwards.
        if (credentialsRepository == null) {
            credentialsRepository = new CredentialsRepository(getActivity());
        }

        return credentialsRepository;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime, from onCreate to onDestroy, not just while
        // the view exists.
        ViaRiderApplication.getInstance().getEventBus().register(this);
    }

    @Override
    public void onDestroy() {
        ViaRiderApplication.getInstance().getEventBus().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = MAIN)
    public void onEmailVerifiedEvent(EmailVerifiedEvent event) {
        GetAccountResponse getAccountResponse = ViaRiderApplication.getInstance().getSessionManager().getAccountResponse();
        // Same rule as updateProfileInfo: visible only for a non-null NOT_VERIFIED state.
        if (getAccountResponse != null && getAccountResponse.getRiderAccount().getEmailVerificationState() != null
                && VerificationState.NOT_VERIFIED.equals(getAccountResponse.getRiderAccount().getEmailVerificationState().getState())) {
            emailAttentionView.setVisibility(View.VISIBLE);
        } else {
            emailAttentionView.setVisibility(View.GONE);
        }
    }

    @Subscribe(priority = 0, threadMode = MAIN)
    public void onGetAccountResponse(GetAccountResponse getAccountResponse) {
        logger.debug("DrawerOptions: onGetAccountResponse.");

        // Null responses change nothing; otherwise header, ViaPass, billing and concession rows
        // are updated in that order.
        if (getAccountResponse != null) {
            updateProfileInfo(getAccountResponse);

            updateViaPassMenu(getAccountResponse);

            updateBillingMenu(getAccountResponse);

            updateConcessionMenu(getAccountResponse);
        }
    }


    @Subscribe(threadMode = MAIN)
    public void onInboxCountChange(InboxCountChangeEvent event) {
        // Skipped when the menu has no inbox; the count is read from InboxBadgeManager rather than
        // from the event.
        if (hasInboxItem()) {
            int inboxBadge = InboxBadgeManager.getInboxBadgeCount();
            updateInboxBadge(inboxBadge);
            logger.debug("INBOX_CHECK, setInboxBadge2 = " + inboxBadge);
        }
    }

    @Subscribe(threadMode = MAIN)
    public void onNextJourneysCountChange(NextJourneysCountChangeEvent event) {
        logger.debug("Prescheduled rides badge count change. New value = " + event.getCount());
        updateNextJourneysBadge(event.getCount());
    }

    private void updateInboxBadge(int inboxBadge) {
        MenuItemView inboxMenuItem = getMenuItemView(INBOX);
        if (inboxMenuItem != null) {
            // Rebuilds the title from the configured label each time, so counts never stack; e.g.
            // label Messages with 3 unread shows Messages (3), and 0 restores Messages and hides
            // the badge.
            String title = inboxMenuItem.getMenuItem().getLabel();
            inboxMenuItem.setBadgeVisibility(inboxBadge > 0 ? View.VISIBLE : View.GONE);
            if (inboxBadge > 0) {
                String inboxTitle = String.format("%s (%s)", title, inboxBadge);
                inboxMenuItem.setTitleText(inboxTitle);
            } else {
                inboxMenuItem.setTitleText(title);
            }
        }
    }

    private void updateNextJourneysBadge(int nextJourneysBadge) {
        MenuItemView nextJourneysMenuItem = getMenuItemView(SCHEDULED_RIDES);
        // Also requires an attached activity, needed for the string and color lookups.
        if ((nextJourneysMenuItem != null) && (getActivity() != null)) {
            String valueStr = String.valueOf(nextJourneysBadge);
            nextJourneysMenuItem.setBadgeVisibility(nextJourneysBadge > 0 ? View.VISIBLE : View.GONE);
            Spannable spannableString = new SpannableString(getString(R.string.menu_next_journeys_counter, valueStr));
            // Colors characters from index 1 to 1 plus the digit count; for a count of 12 that is
            // [1,3), which matches the number only if the formatted string puts one character
            // before it.
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(),
                            R.color.colorNotification)), 1, 1 + valueStr.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            nextJourneysMenuItem.setBadgeText(spannableString);
        }
    }

    private void updateBillingMenu(GetAccountResponse getAccountResponse) {
        if (getAccountResponse != null) {
            logger.debug("DrawerOptions: onGetAccountResponse, update billing menu");
            MenuItemView billingItemView = getMenuItemView(BILLING);
            // Billing visibility depends on the configured billing type, not on the response
            // contents.
            setViewVisibility(billingItemView, ConfigManager.BillingConfig.hasNonNoneBillingType() ? View.VISIBLE : View.GONE);
        }
    }

    private void updateConcessionMenu(GetAccountResponse getAccountResponse) {
        MenuItemView concessionItemView = getMenuItemView(CONCESSION_VISUALIZATION);

        if (getAccountResponse != null) {
            // Shown for any non-null account response.
            setViewVisibility(concessionItemView, View.VISIBLE);
        } else {
            setViewVisibility(concessionItemView, View.GONE);
        }
    }

    private void updateViaPassMenu(GetAccountResponse getAccountResponse) {
        MenuItemView viaPassItemView = getMenuItemView(VIAPASS);

        // Visible when there is at least one purchase option or an active subscription;
        // resolveOrElse supplies false if reading the subscription fails.
        if ((getAccountResponse != null && getAccountResponse.getSubscriptionPurchaseOptions() != null &&
                !getAccountResponse.getSubscriptionPurchaseOptions().isEmpty())
                || ObjectUtils.resolveOrElse(() -> getAccountResponse.getRiderAccount().getActiveSubscription() != null, false)) {
            setViewVisibility(viaPassItemView, View.VISIBLE);
            logger.debug("DrawerOptions: onGetAccountResponse, show viaPass menu");

            // Header downloads run on AsyncTask's executor, off the main thread, because
            // prefetchSubscriptionHeaders blocks on each download.
            execute(() -> prefetchSubscriptionHeaders(getAccountResponse));
        } else {
            logger.debug("DrawerOptions: onGetAccountResponse, hide viaPass menu");
            setViewVisibility(viaPassItemView, View.GONE);
        }
    }

    /**
     * Accepts null so callers can pass views for items the menu did not include.
     */
    private void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Falls back to the repository singleton when the field is unset, e.g. before onAttach.
     */
    private RiderConfigurationRepository getConfigRepository() {
        if (riderConfigurationRepository != null) {
            return riderConfigurationRepository;
        } else {
            return RiderConfigurationRepository.getInstance(getActivity());
        }
    }

    private void onMenuViewStateChanged(RiderConfigurationRepository.MenuViewState menuViewState) {
        logger.debug("menuViewState: " + menuViewState);
        // Analytics fire only when the previous state was LOADING, recording whether the late load
        // ended in success or failure.
        if (LOADING.equals(this.menuViewState)) {
            if (RiderConfigurationRepository.MenuViewState.LOADED.equals(menuViewState)) {
                AnalyticsTracker.getInstance().trackAnalyticsLog(new MenuFallbackLateLoadingResultEvent("success"));
            } else if (RiderConfigurationRepository.MenuViewState.FAILED.equals(menuViewState)) {
                AnalyticsTracker.getInstance().trackAnalyticsLog(new MenuFallbackLateLoadingResultEvent("fail"));
            }
        }
        // Stored before acting, so the next call compares against this state.
        this.menuViewState = menuViewState;
        if (riderConfigurationRepository.isMenuExists()) {
            // An existing menu is rebuilt when nothing was built yet or the state is CHANGED;
            // otherwise the built menu is just shown.
            if (menuBuilt && !RiderConfigurationRepository.MenuViewState.CHANGED.equals(menuViewState)) {
                showMenuContent();
            } else {
                buildMenu();
            }
        } else {
            // Without a menu, FAILED shows the error panel and LOADING the skeleton; any other
            // state leaves the current views unchanged.
            if (RiderConfigurationRepository.MenuViewState.FAILED.equals(menuViewState)) {
                showMenuError();
            } else if (LOADING.equals(menuViewState)) {
                showRetryingState();
            }
        }
    }

    private void updateScheduledRidesVisibility() {
        MenuItemView scheduledRidesItemView = getMenuItemView(SCHEDULED_RIDES);
        if (scheduledRidesItemView != null) {
            boolean isPreschedulingAllowed = featureToggleRepository.allowPreschedulingRides();
            // Falls back to FALSE when the rider configuration cannot be read.
            Boolean isNextJourneyExists = ObjectUtils.resolveOrElse(() -> ViaRiderApplication.getInstance().getSessionManager().getRiderConfiguration().canShowNextRides(), FALSE);
            // The row shows when either prescheduling is enabled or the configuration allows
            // showing next rides.
            setViewVisibility(scheduledRidesItemView, isPreschedulingAllowed || TRUE.equals(isNextJourneyExists) ? View.VISIBLE : View.GONE);
        }
    }

    private void handleMissingMenu() {
        // Error panel once the repository reports configuration failure, otherwise the skeleton
        // while loading continues.
        if (getConfigRepository().isConfigurationFailed()) {
            showMenuError();
        } else {
            showRetryingState();
        }
    }

    /**
     * The error panel replaces both the skeleton and the menu content.
     */
    private void showMenuError() {
        logger.error("Missing menu metadata and finished retries");
        menuErrorView.setVisibility(View.VISIBLE);
        menuSkeletonView.hide();
        rootContainer.setVisibility(View.GONE);
    }

    /**
     * The skeleton replaces both the error panel and the menu content.
     */
    private void showRetryingState() {
        logger.error("Missing menu metadata but keep retrying");
        menuErrorView.setVisibility(View.GONE);
        menuSkeletonView.show();
        rootContainer.setVisibility(View.GONE);
    }

    private void prefetchSubscriptionHeaders(GetAccountResponse getAccountResponse) {
        // Each header image with a url is downloaded into Glide's cache at the ViaPass brand icon
        // size.
        for (SubscriptionPurchaseOption option : getAccountResponse.getSubscriptionPurchaseOptions()) {
            if (!TextUtils.isEmpty(option.getHeaderImageUrl())) {
                Future future = Glide.with(getActivity())
                        .load(option.getHeaderImageUrl())
                        .downloadOnly(getResources().getDimensionPixelSize(R.dimen.viapass_brand_icon_width),
                                getResources().getDimensionPixelSize(R.dimen.viapass_brand_icon_height));

                try {
                    // Blocks until this download ends, so images are fetched one after another; a
                    // failure is logged and the loop moves on to the next option.
                    future.get();
                } catch (InterruptedException | ExecutionException e) {
                    logger.error(e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }
}
