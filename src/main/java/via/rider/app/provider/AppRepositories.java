/*
 * Keeps one shared holder of the rider app's repositories and managers so that any code can reach
 * them through getInstance. getInstance only creates the empty holder. Every field stays null
 * until initRepositories is called with a Context, which builds or looks up each object. After
 * that, each getter returns the stored reference without doing more work. The exception is
 * getFavoritesAddressRepository, which looks up its repository on each call using the rider id
 * currently held by the credentials repository.
 */
package via.rider.app.provider;

import android.content.Context;
import android.content.res.Resources;

import via.rider.PickupDropoffLocations;
import via.rider.infra.repository.PermissionsRepository;
import via.rider.managers.PlusOneManager;
import via.rider.managers.ResponseManager;
import via.rider.managers.SettingsManager;
import via.rider.repository.ABTestingRepository;
import via.rider.repository.AccountResponseRepository;
import via.rider.repository.AddressHistoryRepository;
import via.rider.repository.AlphaModeRepository;
import via.rider.repository.AppInboxRepository;
import via.rider.repository.AppsFlyerEventsRepository;
import via.rider.repository.CityRepository;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.LastFeedbackRepository;
import via.rider.repository.LastProposalInfoRepository;
import via.rider.repository.LoginEmailRepository;
import via.rider.repository.MainActionsRepository;
import via.rider.repository.MenuBadgeRepository;
import via.rider.repository.NewViaPassRepository;
import via.rider.repository.NotesRepository;
import via.rider.repository.PlusOneTypeRepository;
import via.rider.repository.PoiRepository;
import via.rider.repository.PolygonsRepository;
import via.rider.repository.PrescheduleRepository;
import via.rider.repository.PreschedulingTimeslotsRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.ProposalsRepository;
import via.rider.repository.RateRepository;
import via.rider.repository.RecentExpenseCodeRepository;
import via.rider.repository.RideCounterRepository;
import via.rider.repository.WelcomeRepository;
import via.rider.repository.RideDetailsRepository;
import via.rider.repository.RideFeedbackRepository;
import via.rider.repository.RideProposalRepository;
import via.rider.repository.RideRepository;
import via.rider.repository.RideScheduleRepository;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.repository.ShareConfigurationRepository;
import via.rider.repository.TravelReasonRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.repository.UserInfoRepository;
import via.rider.repository.UserPhotoRepository;
import via.rider.repository.ZoomTrackingRepository;
import via.rider.util.ContextHelper;

public class AppRepositories {

    /**
     * The single shared holder, created on the first getInstance call and never reset or replaced
     * in this class.
     */
    private static AppRepositories instance;

    /**
     * Each field from here down is assigned only in initRepositories, so any getter called before
     * that returns null.
     */
    private AccountResponseRepository accountResponseRepository;
    private ABTestingRepository abTestingRepository;
    private AddressHistoryRepository addressHistoryRepository;
    private AppsFlyerEventsRepository appsFlyerEventsRepository;
    private CityRepository cityRepository;
    /**
     * ContextHelper is not a repository, but it is built from the same context and held with the
     * others.
     */
    private ContextHelper contextHelper;
    private CredentialsRepository credentialsRepository;
    private EmailVerificationRepository emailVerificationRepository;
    private FeatureToggleRepository featureToggleRepository;
    private LastFeedbackRepository lastFeedbackRepository;
    private MainActionsRepository mainActionsRepository;
    private MenuBadgeRepository menuBadgeRepository;
    private NewViaPassRepository newViaPassRepository;
    private NotesRepository notesRepository;
    private PermissionsRepository permissionsRepository;
    private PlusOneTypeRepository plusOneTypeRepository;
    private PoiRepository poiRepository;
    private PolygonsRepository polygonsRepository;
    private RateRepository rateRepository;
    private RecentExpenseCodeRepository recentExpenseCodeRepository;
    /**
     * Despite the field name, this holds the PlusOneManager obtained in initRepositories, and
     * getConfigRepository returns that same object.
     */
    private PlusOneManager configRepository;
    private TravelReasonRepository travelReasonRepository;
    private UserHelpInfoRepository userHelpInfoRepository;
    private RiderConfigurationRepository riderConfigurationRepository;
    private ProposalsRepository proposalsRepository;
    private PrescheduleRepository prescheduleRepository;
    private RideScheduleRepository rideScheduleRepository;
    private PreschedulingTimeslotsRepository preschedulingTimeslotsRepository;
    private ZoomTrackingRepository zoomTrackingRepository;
    /**
     * Holds the SettingsManager obtained in initRepositories, which getBookingManager returns.
     */
    private SettingsManager bookingManager;
    /**
     * Taken from the context passed to initRepositories and not looked up again afterward.
     */
    private Resources resources;
    /**
     * Filled from PickupDropoffLocations.getInstance(), which takes no context, and returned by
     * getLocationProvider.
     */
    private PickupDropoffLocations locationProvider;
    private ShareConfigurationRepository shareConfigurationRepository;
    private RideCounterRepository rideCounterRepository;
    private WelcomeRepository welcomeRepository;
    private RideDetailsRepository rideDetailsRepository;
    private RideProposalRepository rideProposalRepository;
    private RideFeedbackRepository rideFeedbackRepository;
    private RideRepository rideRepository;
    /**
     * Holds a ResponseManager that is built anew on each initRepositories call and returned by
     * getSessionManager.
     */
    private ResponseManager sessionManager;

    /**
     * The constructor is private, so getInstance is the only way to get a holder, and it builds
     * nothing itself; all creation happens in initRepositories.
     */
    private AppRepositories() {
    }

    /**
     * Returns the same object on every call after the first. It does not fill the fields, so
     * callers also need initRepositories to have run once before they use the getters.
     */
    public static AppRepositories getInstance() {
        // The null check is what limits creation to the first call; every later call skips the
        // constructor and returns the stored holder.
        if (instance == null) {
            instance = new AppRepositories();
        }
        return instance;
    }

    /**
     * This getter, like every plain getter here, returns null until initRepositories has run.
     */
    public ResponseManager getSessionManager() {
        return sessionManager;
    }

    public RideCounterRepository getRideCounterRepository() {
        return rideCounterRepository;
    }

    public WelcomeRepository getWelcomeRepository() {
        return welcomeRepository;
    }

    public RideDetailsRepository getRideDetailsRepository() {
        return rideDetailsRepository;
    }

    public RideFeedbackRepository getRideFeedbackRepository() {
        return rideFeedbackRepository;
    }

    public RideProposalRepository getRideProposalRepository() {
        return rideProposalRepository;
    }

    public RideRepository getRideRepository() {
        return rideRepository;
    }

    public RideScheduleRepository getRideScheduleRepository() {
        return rideScheduleRepository;
    }

    public RiderConfigurationRepository getRiderConfigurationRepository() {
        return riderConfigurationRepository;
    }


    /**
     * The name and the type differ: this returns the SettingsManager stored by initRepositories.
     */
    public SettingsManager getBookingManager() {
        return bookingManager;
    }

    public ShareConfigurationRepository getShareConfigurationRepository() {
        return shareConfigurationRepository;
    }

    public TravelReasonRepository getTravelReasonRepository() {
        return travelReasonRepository;
    }

    public UserHelpInfoRepository getUserHelpInfoRepository() {
        return userHelpInfoRepository;
    }

    public ZoomTrackingRepository getZoomTrackingRepository() {
        return zoomTrackingRepository;
    }

    /**
     * Initializes app repositories.
     */
    public void initRepositories(Context context) {

        // Each call reassigns every field. Objects built with new are fresh instances, while those
        // obtained through getInstance are whatever those methods return. Calling this a second
        // time therefore swaps out the new-built references and replaces the others with the
        // results of the same lookups.
        cityRepository = new CityRepository(context);
        contextHelper = new ContextHelper(context);
        featureToggleRepository = new FeatureToggleRepository(context);
        credentialsRepository = new CredentialsRepository(context);
        abTestingRepository = new ABTestingRepository(context);
        new LastProposalInfoRepository(context);
        zoomTrackingRepository = new ZoomTrackingRepository(context);
        // TravelReasonRepository, RiderConfigurationRepository, MainActionsRepository,
        // NotesRepository, PlusOneManager, SettingsManager and MenuBadgeRepository are obtained
        // through getInstance rather than constructed directly.
        travelReasonRepository = TravelReasonRepository.getInstance(context);
        shareConfigurationRepository = new ShareConfigurationRepository(context);
        rideRepository = new RideRepository(context);
        riderConfigurationRepository = RiderConfigurationRepository.getInstance(context);
        rideProposalRepository = new RideProposalRepository(context);
        rideDetailsRepository = new RideDetailsRepository(context);
        rideCounterRepository = new RideCounterRepository(context);
        welcomeRepository = new WelcomeRepository(context);
        recentExpenseCodeRepository = new RecentExpenseCodeRepository(context);
        rateRepository = new RateRepository(context);
        new PricingBreakdownRepository(context);
        permissionsRepository = new PermissionsRepository(context);
        newViaPassRepository = new NewViaPassRepository(context);
        mainActionsRepository = MainActionsRepository.getInstance(context);
        new LoginEmailRepository(context);
        lastFeedbackRepository = new LastFeedbackRepository(context);
        emailVerificationRepository = new EmailVerificationRepository(context);
        appsFlyerEventsRepository = new AppsFlyerEventsRepository(context);
        new AppInboxRepository(context);
        new AlphaModeRepository(context);
        accountResponseRepository = new AccountResponseRepository(context);
        new UserPhotoRepository(context);
        new UserInfoRepository(context);
        userHelpInfoRepository = new UserHelpInfoRepository(context);
        rideFeedbackRepository = new RideFeedbackRepository(context);
        addressHistoryRepository = new AddressHistoryRepository(context);
        // ProposalsRepository, PrescheduleRepository and PolygonsRepository are built without the
        // context. RideScheduleRepository and PreschedulingTimeslotsRepository come from
        // getInstance calls that take no arguments.
        proposalsRepository = new ProposalsRepository();
        prescheduleRepository = new PrescheduleRepository();
        rideScheduleRepository = RideScheduleRepository.getInstance();
        preschedulingTimeslotsRepository = PreschedulingTimeslotsRepository.getInstance();
        notesRepository = NotesRepository.getInstance(context);
        // This PlusOneManager is the object that getConfigRepository hands out.
        configRepository = PlusOneManager.getInstance(context);
        polygonsRepository = new PolygonsRepository();
        poiRepository = new PoiRepository(context);
        plusOneTypeRepository = new PlusOneTypeRepository(context);
        bookingManager = SettingsManager.getInstance(context);
        sessionManager = new ResponseManager(context);
        // The Resources object is read once here, and getResources returns this stored reference
        // rather than asking a context again.
        resources = context.getResources();
        locationProvider = PickupDropoffLocations.getInstance();
        // MenuBadgeRepository is the last object set, so the holder is complete only after this
        // method returns.
        menuBadgeRepository = MenuBadgeRepository.getInstance(context);
    }

    public ABTestingRepository getAbTestingRepository() {
        return abTestingRepository;
    }

    public AccountResponseRepository getAccountResponseRepository() {
        return accountResponseRepository;
    }

    public PickupDropoffLocations getLocationProvider() {
        return locationProvider;
    }

    public AddressHistoryRepository getAddressHistoryRepository() {
        return addressHistoryRepository;
    }

    public AppsFlyerEventsRepository getAppsFlyerEventsRepository() {
        return appsFlyerEventsRepository;
    }

    public CityRepository getCityRepository() {
        return cityRepository;
    }

    public ContextHelper getContextHelper() {
        return contextHelper;
    }

    /**
     * Returns the PlusOneManager stored by initRepositories, whatever the method name suggests.
     */
    public PlusOneManager getConfigRepository() {
        return configRepository;
    }

    public CredentialsRepository getCredentialsRepository() {
        return credentialsRepository;
    }

    public EmailVerificationRepository getEmailVerificationRepository() {
        return emailVerificationRepository;
    }

    /**
     * This repository is not stored. Each call asks FavoritesAddressRepository for the instance
     * that matches the rider id read at that moment, so a change of rider id is picked up on the
     * next call.
     */
    public FavoritesAddressRepository getFavoritesAddressRepository() {
        // credentialsRepository is dereferenced here, so calling this before initRepositories
        // throws a NullPointerException.
        return FavoritesAddressRepository.getInstance(getCredentialsRepository().getRiderId());
    }

    public FeatureToggleRepository getFeatureToggleRepository() {
        return featureToggleRepository;
    }

    public LastFeedbackRepository getLastFeedbackRepository() {
        return lastFeedbackRepository;
    }

    public MainActionsRepository getMainActionsRepository() {
        return mainActionsRepository;
    }

    public MenuBadgeRepository getMenuBadgeRepository() {
        return menuBadgeRepository;
    }

    public NewViaPassRepository getNewViaPassRepository() {
        return newViaPassRepository;
    }

    public NotesRepository getNotesRepository() {
        return notesRepository;
    }

    public PermissionsRepository getPermissionsRepository() {
        return permissionsRepository;
    }

    public PlusOneTypeRepository getPlusOneTypeRepository() {
        return plusOneTypeRepository;
    }

    public PoiRepository getPoiRepository() {
        return poiRepository;
    }

    public PolygonsRepository getPolygonsRepository() {
        return polygonsRepository;
    }

    public PrescheduleRepository getPrescheduleRepository() {
        return prescheduleRepository;
    }

    public PreschedulingTimeslotsRepository getPreschedulingTimeslotsRepository() {
        return preschedulingTimeslotsRepository;
    }

    public ProposalsRepository getProposalsRepository() {
        return proposalsRepository;
    }

    public RateRepository getRateRepository() {
        return rateRepository;
    }

    public RecentExpenseCodeRepository getRecentExpenseCodeRepository() {
        return recentExpenseCodeRepository;
    }

    /**
     * Returns the Resources captured by initRepositories, or null if that method has not run yet.
     */
    public Resources getResources() {
        return resources;
    }

}
