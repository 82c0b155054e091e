/*
 * Opens the rider's support paths: a phone dial, a web page, Zopim live chat or the Zendesk help
 * center. It also reports chat progress to analytics. It is built with an activity and a
 * ToggleListener, observes the activity's lifecycle, and init() subscribes it to the event bus.
 * openZopimChat configures the chat SDK, attaches a connection observer and a chat-log observer,
 * then starts the chat screen. The observers log the first agent message, the first rider message
 * and a good or bad rating once per chat, guarded by boolean flags. A CLOSED status or a
 * ChatClosedEvent runs onConnectionClosed, which detaches the observers and resets the flags for
 * the next chat.
 */
package via.rider.controllers;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleObserver;

import com.google.firebase.iid.FirebaseInstanceId;
import com.mparticle.MParticle;
import com.zendesk.logger.Logger;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.api.ZopimChatApi;
import com.zopim.android.sdk.data.observers.ChatItemsObserver;
import com.zopim.android.sdk.data.observers.ConnectionObserver;
import com.zopim.android.sdk.model.ChatLog;
import com.zopim.android.sdk.model.Connection;
import com.zopim.android.sdk.model.VisitorInfo;
import com.zopim.android.sdk.model.items.AgentMessage;
import com.zopim.android.sdk.model.items.ChatRating;
import com.zopim.android.sdk.model.items.RowItem;
import com.zopim.android.sdk.model.items.VisitorMessage;
import com.zopim.android.sdk.prechat.EmailTranscript;

import hannover.rider.R;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import via.rider.ViaRiderApplication;
import via.rider.activities.BaseRiderActivity;
import via.rider.activities.SupportCenterActivity;
import via.rider.activities.SupportCenterWebViewActivity;
import via.rider.activities.ZopimChatActivity;
import via.rider.callbacks.ToggleListener;
import via.rider.eventbus.event.ChatClosedEvent;
import via.rider.frontend.entity.ride.RideInfo;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.frontend.entity.support.enums.icons.trip.TripSupportActionIcon;
import via.rider.frontend.entity.support.enums.trip.TripSupportActionType;
import via.rider.frontend.entity.support.trip.TripActionParameters;
import via.rider.frontend.entity.support.trip.TripSupportAction;
import via.rider.frontend.entity.support.trip.TripSupportEnrichmentData;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.TripSupportActionsResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.managers.HeartBeatManager;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.RideDetailsRepository;
import via.rider.repository.RideRepository;
import via.rider.util.DateUtils2;
import java.util.Date;

import zendesk.core.AnonymousIdentity;
import zendesk.core.Zendesk;
import zendesk.support.Support;
import zendesk.support.UiConfig;
import zendesk.support.guide.ArticleUiConfig;
import zendesk.support.guide.HelpCenterActivity;
import zendesk.support.guide.HelpCenterUiConfig;
import zendesk.support.guide.ViewArticleActivity;
import zendesk.support.request.RequestActivity;

public class ZendeskSupportActionsController extends BaseController implements LifecycleObserver {
    private static final ViaLogger logger = ViaLogger.getLogger(ZendeskSupportActionsController.class);
    /**
     * Built when the class loads, from localized strings, so the application instance must already
     * exist by then; it holds a single OpenHelpCenter action.
     */
    private static final TripSupportActionsResponse DEFAULT_HELP_CENTER_RESPONSE = new TripSupportActionsResponse("", ViaRiderApplication.getInstance().getLocalizedResources().getString(R.string.live_trip_support_fallback_title), new ArrayList<TripSupportAction>() {{
        add(new TripSupportAction(TripSupportActionType.OpenHelpCenter, ViaRiderApplication.getInstance().getLocalizedResources().getString(R.string.live_trip_support_fallback_help_center_title), null, TripSupportActionIcon.HelpCenter, "\uD83C\uDFA7"));
    }});

    /**
     * Used in two ways: onToggled(true/false) shows or hides loading, and onPressed is called once
     * the help center has been launched.
     */
    @NonNull
    private ToggleListener presenter;
    @NonNull
    private BaseRiderActivity activity;
    /**
     * Source of the current ride id, used both for analytics and for the chat tags.
     */
    private RideRepository rideRepository;

    /**
     * Created lazily by their getters; null means no instance exists. onConnectionClosed nulls
     * them, so the next chat gets fresh observers.
     */
    private ConnectionObserver connectionObserver;
    private ChatItemsObserver chatItemsObserver;

    /**
     * Each flag lets its analytics event fire at most once per chat; onConnectionClosed resets all
     * three.
     */
    private boolean agentMessageSent = false;
    private boolean riderMessageSent = false;
    private boolean ratingSent = false; //chat_rating

    /**
     * Set only when a chat opens with a non-empty account key; logAnalyticsEvent attaches it to
     * every event as action_title while it is non-empty.
     */
    private String actionTitle;

    public ZendeskSupportActionsController(@NonNull BaseRiderActivity activity, ToggleListener presenter) {
        super();
        this.presenter = presenter;
        this.activity = activity;
        activity.getLifecycle().addObserver(this);
        // Built from the activity rather than the application, unlike the RideViewController
        // repositories.
        this.rideRepository = new RideRepository(activity);
    }

    /**
     * Called once the screen is set up: registers on the event bus, so a closed chat screen
     * (ChatClosedEvent) tears the chat observers down.
     */
    public void init() {
        registerEventBus();
    }

    @Override
    protected boolean shouldRegisterEventBus() {
        return true;
    }

    private ConnectionObserver getConnectionObserver() {
        // The same instance is returned until onConnectionClosed nulls the field, so later delete
        // calls through this getter remove the registered observer.
        if (connectionObserver == null) {
            connectionObserver = new ConnectionObserver() {
                @Override
                protected void update(Connection connection) {
                    // CLOSED runs the full teardown in onConnectionClosed; DISCONNECTED keeps the
                    // observers and flags so the same chat continues after a reconnect.
                    switch (connection.getStatus()) {
                        case CONNECTED:
                            // With null properties the event carries only ride_id and, when set,
                            // action_title.
                            logAnalyticsEvent("live_support_chat_connected", null);
                            break;
                        case DISCONNECTED:
                            break;
                        case CLOSED:
                            // Teardown runs from inside the observer's own callback; DISCONNECTED
                            // is ignored, so a reconnect continues with the same observers and
                            // flags.
                            onConnectionClosed(connection);
                            break;
                    }

                    logger.debug("New connection status = " + connection.getStatus());
                }
            };
        }

        return connectionObserver;
    }

    private ChatItemsObserver getChatItemsObserver() {
        if (chatItemsObserver == null) {
            chatItemsObserver = new ChatItemsObserver(activity) {
                @Override
                protected void updateChatItems(TreeMap<String, RowItem> chatItems) {
                    logger.debug("New message event = " + chatItems);
                    // Null or empty updates are skipped entirely.
                    if (chatItems != null && !chatItems.isEmpty()) {
                        List<AgentMessage> agentMessages = filterItemsByType(chatItems, AgentMessage.class);

                        // Logs only when the log holds exactly one agent message and none has been
                        // logged yet. If the first update that carries agent messages already
                        // holds two, this chat gets no agent-message event.
                        if (ListUtils.safeSize(agentMessages) == 1 && !agentMessageSent) {
                            agentMessageSent = true;
                            AgentMessage agentMessage = agentMessages.get(0);

                            logAnalyticsEvent("live_support_chat_agent_message", new HashMap<String, String>() {{
                                put("zendesk_id", String.valueOf(agentMessage.getId()));
                                put("rider_in_chat", "Yes");
                            }});
                        }

                        List<VisitorMessage> visitorMessages = filterItemsByType(chatItems, VisitorMessage.class);

                        // Same rule for the rider side: exactly one visitor message, logged once
                        // per chat.
                        if (ListUtils.safeSize(visitorMessages) == 1 && !riderMessageSent) {
                            riderMessageSent = true;
                            VisitorMessage visitorMessage = visitorMessages.get(0);

                            logAnalyticsEvent("live_support_chat_rider_message", new HashMap<String, String>() {{
                                put("zendesk_id", String.valueOf(visitorMessage.getId()));
                            }});
                        }

                        List<ChatRating> chatRatings = filterItemsByType(chatItems, ChatRating.class);

                        // Only the most recent rating is checked. A value other than BAD or GOOD
                        // leaves ratingSent false, so a later update can still log it.
                        if (!chatRatings.isEmpty() && chatRatings.get(chatRatings.size() - 1) != null && !ratingSent) {
                            final ChatRating chatRating = chatRatings.get(chatRatings.size() - 1);

                            if (ChatLog.Rating.BAD.equals(chatRating.getRating()) ||
                                    ChatLog.Rating.GOOD.equals(chatRating.getRating())) {
                                ratingSent = true;

                                logAnalyticsEvent("live_support_chat_rating", new HashMap<String, String>() {{
                                    put("zendesk_id", String.valueOf(chatRating.getId()));
                                    put("chat_rating", chatRating.getRating().getValue());
                                }});
                            }
                        }
                    }
                }
            };
        }

        return chatItemsObserver;
    }

    /**
     * Matches by isAssignableFrom, so subclasses of the requested type are included. The result
     * keeps the TreeMap key order, and blockingGet returns at once because the source is an
     * in-memory iterable.
     */
    private <T> List<T> filterItemsByType(TreeMap<String, RowItem> chatItems, Class<T> clazz) {
        return Observable.fromIterable(chatItems.values())
                .filter(t -> clazz.isAssignableFrom(t.getClass()))
                .map(item -> (T) item)
                .toList()
                .blockingGet();
    }

    /**
     * Returns the literal text "null" when there is no ride, so every analytics event carries a
     * ride_id key.
     */
    private String getRideIdString() {
        if (rideRepository.getRideId().isPresent()) {
            return String.valueOf(rideRepository.getRideId().get());
        } else {
            return "null";
        }
    }

    /**
     * Builds tags of the form type_value in an anonymous ArrayList initializer; for example,
     * city_id 12 becomes "city_id_12". addTag drops any null or empty value, so absent fields
     * produce no tag at all. getCityName is declared on the anonymous list so it can be passed as
     * a method reference.
     */
    private String[] buildZopimTags(@Nullable String actionTitle, @Nullable TripSupportEnrichmentData enrichmentData) {
        return new ArrayList<String>() {{
            addTag(this, "issue_type", actionTitle);

            addTag(this, "city_name", ObjectUtils.resolveOrNull(this::getCityName));

            // Enrichment tags are added only when the caller supplies enrichment data.
            if (enrichmentData != null) {
                addTag(this, "city_id", enrichmentData.getCityId());
                addTag(this, "ride_id", enrichmentData.getRideId());
                addTag(this, "rider_id", enrichmentData.getRiderId());
                addTag(this, "rider_email", enrichmentData.getRiderEmail());
                addTag(this, "rider_phone", enrichmentData.getRiderPhone());
            }

            // Ride-specific tags are added only while a ride id is stored and ride details resolve
            // to a RideInfo.
            if (rideRepository.getRideId().isPresent()) {
                RideDetailsRepository rideDetailsRepository = new RideDetailsRepository(activity);

                Optional<RideInfo> optionalRideInfo = ObjectUtils.resolve(() -> rideDetailsRepository.getRideDetails().getRideInfo());

                if (optionalRideInfo.isPresent()) {
                    // The pickup ETA is tagged only in the ACCEPTED status. etaTime is multiplied
                    // by 1000 because Date takes milliseconds, so 90 becomes 90000 ms.
                    if (RideStatus.ACCEPTED.equals(HeartBeatManager.getInstance().getRideStatus())) {
                        addTag(this, "pu_eta", ObjectUtils.resolveOrNull(() -> DateUtils2.formatTime(new Date((long) (optionalRideInfo.get().getPickup().getEtaTime() * 1000)))));
                    }

                    addTag(this, "driver_id", ObjectUtils.resolveOrNull(() -> optionalRideInfo.get().getDriverId()));
                }
            }
        }

            private String getCityName() {
                return activity.getCity().getCityName();
            }
        }.toArray(new String[0]);
    }

    private void setLoading(boolean loading) {
        presenter.onToggled(loading);
    }

    private String buildZendeskUrl(@NonNull String baseUrl) {
        while (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }

        if (!baseUrl.startsWith("https://")) {
            baseUrl = "https://" + baseUrl;
        }

        return baseUrl;
    }

    /**
     * Every event is sent as EventType.Other. The ride_id and action_title entries are put first
     * and the caller's properties are merged last, so a caller key with the same name overrides
     * them.
     */
    private void logAnalyticsEvent(@NonNull String name, @Nullable HashMap<String, String> properties) {
        AnalyticsLogger.logCustomProperty(name, MParticle.EventType.Other, new HashMap<String, String>() {{
            put("ride_id", getRideIdString());

            if (!TextUtils.isEmpty(actionTitle)) {
                put("action_title", actionTitle);
            }

            if (properties != null && !properties.isEmpty()) {
                putAll(properties);
            }
        }});
    }

    /**
     * Tags with a null or empty type, or with a value whose text is empty, are silently skipped.
     */
    private void addTag(@NonNull ArrayList<String> tags, @Nullable String type, @Nullable Object value) {
        if (value != null && !TextUtils.isEmpty(type)) {
            String valueStr = String.valueOf(value);

            if (!TextUtils.isEmpty(valueStr)) {
                tags.add(String.format("%s_%s", type, valueStr));
            }
        }
    }

    /**
     * Categories are shown expanded, and the contact-us button is hidden both in the list and in
     * article views. A non-null sectionId limits the list through withArticlesForCategoryIds.
     */
    private void launchHelpCenter(@Nullable Long sectionId, @NonNull UiConfig requestConfig) {
        HelpCenterUiConfig.Builder helpCenterConfigBuilder = HelpCenterActivity.builder();

        helpCenterConfigBuilder.withCategoriesCollapsed(false);
        helpCenterConfigBuilder.withContactUsButtonVisible(false);
        helpCenterConfigBuilder.withShowConversationsMenuButton(false);

        if (sectionId != null) {
            helpCenterConfigBuilder.withArticlesForCategoryIds(sectionId);
        }

        //force no contact us button
        activity.startSlideActivity(helpCenterConfigBuilder.intent(activity, requestConfig, ViewArticleActivity.builder()
                .withContactUsButtonVisible(false)
                .config()));

        // Loading, which openSupportCenter turned on, is cleared 500 ms later on the main thread,
        // after the slide transition has started.
        setLoadingDelayed(false, 500);

        presenter.onPressed();
    }

    /**
     * Existing observers are removed before they are added again. Because the getters return those
     * same instances, a repeated openZopimChat does not leave duplicate registrations.
     */
    private void registerZopimObservers() {
        if (connectionObserver != null) {
            ZopimChatApi.getDataSource().deleteConnectionObserver(connectionObserver);
        }

        if (chatItemsObserver != null) {
            ZopimChatApi.getDataSource().deleteChatLogObserver(chatItemsObserver);
        }

        ZopimChatApi.getDataSource().addConnectionObserver(getConnectionObserver());
        ZopimChatApi.getDataSource().addChatLogObserver(getChatItemsObserver());
    }

    public void initZendesk(@Nullable String baseUrl) {
        // An empty or null URL leaves Zendesk uninitialized. An IllegalArgumentException from init
        // is caught and logged, and Support is then not initialized.
        if (!TextUtils.isEmpty(baseUrl)) {
            logger.debug("SupportCenter: init zendesk");
            Logger.setLoggable(false);
            try {
                logger.debug("SupportCenter: useZendeskLiveKeys" + (true));

                Zendesk zendeskInstance = Zendesk.INSTANCE;

                zendeskInstance.init(activity, buildZendeskUrl(baseUrl),
                        activity.getString(R.string.string_zendesk_app_id),
                        activity.getString(R.string.string_zendesk_oauth_client_id));

                // Null when the session has no account or the lookup fails; the identity then uses
                // empty strings for the name and email.
                final RiderAccount riderAccount = ObjectUtils.resolveOrNull(() -> ViaRiderApplication.getInstance().getSessionManager().getAccountResponse().getRiderAccount());

                zendeskInstance.setIdentity(new AnonymousIdentity.Builder()
                        .withNameIdentifier(riderAccount != null ? riderAccount.getRiderProfile().getName().getFullName() : "")
                        .withEmailIdentifier(riderAccount != null ? riderAccount.getRiderProfile().getContact().getEmail() : "")
                        .build());

                // Init zendesk support sdk
                Support supportInstance = Support.INSTANCE;

                supportInstance.init(zendeskInstance);
            } catch (IllegalArgumentException ex) {
                logger.error("SupportCenter: Invalid zendesk URL: " + baseUrl, ex);
            }
        }
    }

    public void openZopimChat(@Nullable String actionTitle, @Nullable TripActionParameters params) {
        CredentialsRepository credentialsRepository = new CredentialsRepository(activity);

        String accountKey = credentialsRepository.getZopimChatAccountKey();
        // Without a stored account key, only an error is logged; actionTitle, the observers and
        // the flags are left untouched.
        if (!TextUtils.isEmpty(accountKey)) {
            this.actionTitle = actionTitle;
            ZopimChat.init(accountKey).
                    emailTranscript(EmailTranscript.PROMPT).
                    fileSending(true);

            // The push token request is asynchronous, and the chat screen starts without waiting
            // for it. If the request fails, the previously stored token from the credentials is
            // used instead.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            if (task.getResult() != null) {
                                logger.debug("MessagingService: token = " + task.getResult().getToken());
                                ZopimChat.setPushToken(task.getResult().getToken());
                            }
                        }
                    })
                    .addOnFailureListener(exception -> {
                        logger.error("MessagingService: can't get token", exception);
                        ZopimChat.setPushToken(credentialsRepository.getZopimChatPushToken());
                    });

            // Reads the session's account response, which BasePaymentMethodsController.onSuccess
            // is one place that stores; without one, no visitor info is set.
            GetAccountResponse accountResponse = ViaRiderApplication.getInstance().getSessionManager().getAccountResponse();
            if (accountResponse != null) {
                ZopimChat.setVisitorInfo(new VisitorInfo.Builder()
                        .name(accountResponse.getRiderAccount().getRiderProfile().getName().getFullName())
                        .email(accountResponse.getRiderAccount().getRiderProfile().getContact().getEmail())
                        .phoneNumber(accountResponse.getRiderAccount().getRiderProfile().getContact().getPhone())
                        .build());
            }

            // Observers are attached before the chat screen starts, so its first updates are not
            // missed.
            registerZopimObservers();

            // Started from the application context, which Android only allows with
            // FLAG_ACTIVITY_NEW_TASK.
            ViaRiderApplication.getInstance().startActivity(new Intent(activity, ZopimChatActivity.class) {{
                setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // The CHAT_CONFIG extra, carrying tags and an optional department, is added only
                // when enrichment data is present.
                if (params != null && params.getEnrichmentData() != null) {
                    ZopimChat.SessionConfig config = new ZopimChat.SessionConfig()
                            .tags(buildZopimTags(actionTitle, params.getEnrichmentData()));

                    String department = params.getEnrichmentData().getDepartment();
                    if (!TextUtils.isEmpty(department)) {
                        config.department(department);
                    }

                    putExtra("CHAT_CONFIG", config);
                }
            }});
        } else {
            logger.error("SupportCenter: openZopimChat: chat key is empty");
        }
    }

    public void openZopimChatDefault(@Nullable TripActionParameters params) {
        // Passing null clears actionTitle, so the following analytics events omit action_title.
        openZopimChat(null, params);
    }

    /**
     * The trip action the parameters describe: a call dials its number, a link opens its page in
     * the support web view; with a chat account key the chat opens under that key (stored first,
     * as the chat reads its key from the credentials); otherwise the support center opens for the
     * ride.
     */
    public void performTripAction(@Nullable TripActionParameters params) {
        // Checks run in order: with both a phone number and a URL only the dial happens, and null
        // params fall through to the support center.
        String chatKey = params != null ? params.getZopimChatAccountKey() : null;
        if (params != null && !TextUtils.isEmpty(params.getPhoneNumber())) {
            activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + params.getPhoneNumber())));
        } else if (params != null && !TextUtils.isEmpty(params.getUrl())) {
            Intent intent = new Intent(activity, SupportCenterWebViewActivity.class);
            intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", params.getUrl());
            intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", activity.getString(R.string.support_title));
            activity.startActivity(intent);
        } else if (!TextUtils.isEmpty(chatKey)) {
            new CredentialsRepository(activity).setZopimChatAccountKey(chatKey);
            openZopimChatDefault(params);
        } else {
            activity.startActivity(SupportCenterActivity.createInRideIntent(activity));
        }
    }

    public Disposable openSupportCenter(@Nullable String zendeskUrl, @Nullable Long sectionId) {
        logger.debug("SupportCenter: Start zendesk activity");

        // For an empty URL nothing starts and loading is not toggled; the result is null on both
        // paths.
        if (!TextUtils.isEmpty(zendeskUrl)) {
            presenter.onToggled(true);

            initZendesk(zendeskUrl);
            launchHelpCenter(sectionId, RequestActivity.builder().config());
        }

        return null;
    }

    /**
     * Delivered on the main thread. It builds a synthetic CLOSED connection so a closed chat
     * screen runs the same teardown as a closed connection.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatClosedEvent(ChatClosedEvent event) {
        onConnectionClosed(new Connection(Connection.Status.CLOSED));
    }

    public void setLoadingDelayed(boolean loading, long delay) {
        // Runs after the delay on the main thread, whatever thread calls it.
        ActivityUtil.scheduleOnMainThread(() -> {
            setLoading(loading);
        }, delay);
    }

    public void onConnectionClosed(Connection connection) {
        // Deletion goes through the getters before the fields are nulled, so the registered
        // instances are the ones removed. On a second call the getters first create fresh,
        // unregistered observers, which are then deleted and nulled again.
        ZopimChatApi.getDataSource().deleteConnectionObserver(getConnectionObserver());
        ZopimChatApi.getDataSource().deleteChatLogObserver(getChatItemsObserver());

        onConnectionUpdated(connection);

        connectionObserver = null;
        chatItemsObserver = null;
        agentMessageSent = false;
        riderMessageSent = false;
        ratingSent = false;
    }

    /**
     * Empty hook called during teardown, before the observers and flags are reset.
     */
    private void onConnectionUpdated(@NonNull Connection connection) {
    }

}
