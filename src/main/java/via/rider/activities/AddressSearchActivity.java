/*
 * Base activity for map screens with an address search field. Each text change cancels any
 * scheduled search and, after 400 ms, geocodes the typed text. The results are merged with
 * matching favorites, points of interest and history into one suggestion list with section
 * headers. Tapping a suggestion either selects it at once or first fetches place details. A
 * selection animates the field out, then posts an event and reports the close to the subclass.
 * resolveAddress turns a location into an address and keeps the shared PickupDropoffLocations
 * entry for that address type in step with the outcome.
 */
package via.rider.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.GoogleApiClient;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import hannover.rider.R;

import via.rider.PickupDropoffLocations;
import via.rider.ViaRiderApplication;
import via.rider.adapters.AddressSuggestionsAdapter;
import via.rider.callbacks.AddressCallback;
import via.rider.callbacks.AddressFieldView;
import via.rider.components.LockableScrollView;
import via.rider.components.SimpleTextWatcher;
import via.rider.components.TextWatcherDefaults;
import via.rider.controllers.PoiSuggestionsController;
import via.rider.eventbus.event.AddressSuggestionEvent;
import via.rider.app.provider.AppRepositories;
import via.rider.frontend.entity.location.City;
import via.rider.frontend.entity.location.LatLng;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.model.AddressEntity;
import via.rider.model.AddressType;
import via.rider.model.SerializableAddress;
import via.rider.model.SerializableFavorite;
import via.rider.model.SerializableSuggestion;
import via.rider.model.SuggestionType;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.repository.SearchedAddressRepository;
import via.rider.repository.entities.PoiEntity;
import via.rider.util.AddressUtils;
import via.rider.util.DialogUtils;
import via.rider.util.IdFormatter;
import via.rider.util.SearchTracker;
import via.rider.util.address.AddressResolverParams;
import via.rider.util.address.finder.AddressFinderFacade;
import via.rider.util.address.finder.AddressLabeler;
import via.rider.util.address.finder.AddressRequest;
import via.rider.util.address.finder.AddressResult;
import via.rider.util.address.finder.NewestResultPolicy;

public abstract class AddressSearchActivity extends BaseMapActivity {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(AddressSearchActivity.class);
    /**
     * Favorite id passed to the favorites lookup when building suggestions; it holds
     * Integer.MIN_VALUE here, and onAddressSelected uses its own local of the same name.
     */
    private int selectedFavoriteId = Integer.MIN_VALUE;
    /**
     * Created in onCreate; supplies the last searched pickup or dropoff addresses and their search
     * terms to initAddressSearch and onSearchedAddressesFetched.
     */
    private SearchedAddressRepository searchedAddressRepository;
    /**
     * Created in onCreate; its POIs become favorite suggestions, it finds the POI for a selection
     * event, and its load callback reruns the pending search.
     */
    private PoiSuggestionsController poiSuggestionsController;

    /**
     * Built at the end of onCreate and used only by resolveAddress when the selection is not a
     * polygon selection.
     */
    protected AddressFinderFacade addressFinder;

    // Views
    private RelativeLayout mainLayout;
    private RelativeLayout mapContainer;
    protected RelativeLayout infoViewsContainer;
    protected RelativeLayout progressLayout;

    /**
     * Null until initAddressSearch creates it, so populateSuggestions does nothing before that
     * call.
     */
    private AddressSuggestionsAdapter suggestionsAdapter;
    protected int screenWidth;
    protected int screenHeight;
    /**
     * Half the gap between the visible frame bottom and the screen height, worked out in onCreate;
     * for example, bottom 1800 and height 1920 give -60.
     */
    protected int windowOffset;

    /**
     * No-arg Handler bound to the looper of the thread that builds the activity; it delays typed
     * searches.
     */
    private Handler handler = new Handler();

    /**
     * Last scheduled search; it stays set after running and is cleared only when the text becomes
     * empty, so runPendingSearch can repeat it.
     */
    private Runnable pendingSearch;

    /**
     * Copies mainLayout's first non-zero height into the map, info and progress containers,
     * pinning them to that height.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int height = mainLayout.getHeight();

            // A pass with height 0 leaves the listener registered so a later layout pass can try
            // again.
            if (height != 0) {
                if (mapContainer != null) {
                    mapContainer.getLayoutParams().height = height;
                }

                if (infoViewsContainer != null) {
                    infoViewsContainer.getLayoutParams().height = height;
                }

                if (progressLayout != null) {
                    progressLayout.getLayoutParams().height = height;
                }

                // Unregistered after the first usable height, so later layout passes no longer
                // resize the containers.
                mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            }
        }
    };

    protected SimpleTextWatcher addressTextWatcher = new SimpleTextWatcher() {

        // Shows the progress indicator and geocodes the typed text for the current city; the
        // callback hands the results to showSearchResults.
        private void startSearch(final CharSequence s, final AddressType addressInputType, final String searchHint) {
            getAddressSearchView().setSearchAddressProgressVisibility(View.VISIBLE);
            AddressUtils.requestGeocode(AddressSearchActivity.this, s.toString(), getCity(), (results) -> showSearchResults(addressInputType, searchHint, results), addressInputType, googleApiClient);
        }

        // Records the search, rebuilds the list from favorites, geocoder results (which
        // showAddressSuggestions also caches) and history, then hides the progress indicator.
        private void showSearchResults(AddressType addressInputType, String searchHint, ArrayList<Address> results) {
            LOGGER.debug("CHECK_ADDRESS, RESPONSE");
            SearchTracker.getInstance().recordSearch(addressInputType);
            showAddressSuggestions(
                    getFavoritesMatching(favoritesAddressRepository, selectedFavoriteId, searchHint),
                    results,
                    filterHistory(addressHistoryRepository.getHistory(), searchHint));
            getAddressSearchView().setSearchAddressProgressVisibility(View.GONE);
        }

        @Override
        public void afterTextChanged(Editable s) {
            onSearchTextChanged(s);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            TextWatcherDefaults.ignoreBeforeTextChanged(this, s, start, count, after);
        }

        @Override
        public void onTextChanged(final CharSequence s, int start, int before, int count) {
            // The filter for favorites and history is read from the field at change time, not
            // taken from s.
            String searchHint = getAddressSearchView().getAddressInput();
            // Clearing the text cancels any scheduled search and shows only favorites and history,
            // with no geocoder results.
            if (s.length() == 0) {
                if (pendingSearch != null) {
                    handler.removeCallbacks(pendingSearch);
                    pendingSearch = null;
                }
                showAddressSuggestions(
                        getFavoritesMatching(favoritesAddressRepository, selectedFavoriteId, searchHint),
                        null,
                        filterHistory(addressHistoryRepository.getHistory(), searchHint));
            } else {
                // Each change replaces the scheduled search, so typing "a", "ab", "abc" within 400
                // ms of each other sends one request, for "abc".
                if (pendingSearch != null) {
                    handler.removeCallbacks(pendingSearch);
                }
                AddressType addressInputType = getAddressInputType();
                pendingSearch = () -> startSearch(s, addressInputType, searchHint);
                handler.postDelayed(pendingSearch, 400);
            }
        }
    };

    /**
     * Keeps the addresses whose description or name match the given text.
     */
    protected Observable<? extends SerializableAddress> filterAddresses(
            List<? extends SerializableAddress> addresses,
            @NonNull String filterText) {
        // Keeps an address when IdFormatter.matches accepts either its description or its name, in
        // input order; nothing runs until subscribed.
        return Observable.fromIterable(addresses)
                .filter(address ->
                        IdFormatter.matches(address.getDesc(), filterText) ||
                                IdFormatter.matches(address.getName(), filterText));
    }

    protected ArrayList<SerializableAddress> filterHistory(List<SerializableAddress> list, @NonNull final String searchHint) {
        // fromIterable with no scheduler emits on the calling thread, so blockingGet returns at
        // once; no match gives an empty list.
        return new ArrayList<>(filterAddresses(list, searchHint).toList().blockingGet());
    }

    public List<SerializableFavorite> getFavoritesMatching(FavoritesAddressRepository favoritesAddressRepository, int selectedFavoriteId, @NonNull final String searchHint) {
        // Stored favorites from AddressUtils plus every POI as a favorite, filtered by the hint;
        // the cast back is valid because every element came from this favorite list.
        List<SerializableFavorite> localFavs =
                AddressUtils.getFavoritesList(
                        AppRepositories.getInstance(), selectedFavoriteId);
        localFavs.addAll(getPoiFavorites());
        return filterAddresses(localFavs, searchHint)
                .map(serializableAddress -> (SerializableFavorite) serializableAddress)
                .toList()
                .blockingGet();
    }

    protected PickupDropoffLocations getAddressCache() {
        // Process-wide PickupDropoffLocations instance; resolveAddress sets or clears its entry
        // per address type.
        return PickupDropoffLocations.getInstance();
    }

    /**
     * Measures mainLayout with AT_MOST specs bounded by the screen size, so on a 1080x1920 screen
     * the returned height is at most 1920.
     */
    public int measureLayoutHeight() {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST);
        mainLayout.measure(widthSpec, heightSpec);
        return mainLayout.getMeasuredHeight();
    }

    @NonNull
    protected List<SerializableFavorite> getPoiFavorites() {
        // One favorite per POI, in the controller's order, in a new list that callers may extend.
        List<SerializableFavorite> list = new ArrayList<>();
        for (PoiEntity poi : poiSuggestionsController.getPois()) {
            list.add(poiSuggestionsController.toFavorite(poi));
        }
        return list;
    }

    // PUBLIC METHODS
    public void hideAddressSearch(final boolean animated) {
        // Only FavoritePickupDropoffActivity hides its clear button here; other subclasses keep it
        // as is.
        if (getClearButton() != null) {
            if (this instanceof FavoritePickupDropoffActivity) {
                getClearButton().setVisibility(View.GONE);
            }
        }
        // The close is reported whether the field's exit animation ends or is cancelled.
        getAddressSearchView().animateAddressOut(getAddressType(), new AnimatorListenerAdapter() {

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                onAddressSearchClosed(animated);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                onAddressSearchClosed(animated);
            }
        });
    }

    /**
     * A polygon selection returns the labeler's current label at once and clears the cached
     * location for that type. Otherwise the finder looks up the location asynchronously, and
     * onAddressResolved or onAddressResolveFailed calls the callback.
     */
    protected void resolveAddress(@NonNull AddressResolverParams addressResolverParams, @NonNull AddressLabeler addressLabeler) {
        String currentAddressLabel = addressLabeler.labelFor(addressResolverParams.getAddressType());
        AddressCallback callback = addressResolverParams.getCallback();

        if (addressResolverParams.getPolygonSelection()) {
            LOGGER.warning("params.isPolygonSelection() == true. using current address: " + currentAddressLabel);
            getAddressCache().clearLocationType(addressResolverParams.getAddressType());
            callback.onAddressSelected(new AddressEntity(currentAddressLabel));
        } else {
            LOGGER.debug("else params.isPolygonSelection() == false. requesting address");
            addressFinder.find(
                    new AddressRequest(addressResolverParams.getLocation(), addressResolverParams.getAddressType()),
                    result -> onAddressResolved(addressResolverParams, callback, result),
                    error -> onAddressResolveFailed(addressResolverParams, callback, error));
        }
    }

    public void setupListeners() {
        // The clear button is optional; the text watcher and back-key listener are always
        // installed.
        if (getClearButton() != null) {
            getClearButton().setOnClickListener(this::onCloseClicked);
        }
        getAddressSearchView().setTextChangeListener(addressTextWatcher);
        getAddressSearchView().setKeyBackListener(this::onKeyBack);
    }

    public void onAddressSelected(SerializableSuggestion serializableSuggestion) {
        LOGGER.info("Address selected");
        // The favorite id is kept only for a favorite element on a PICKUP field; any other case
        // sends Integer.MIN_VALUE.
        int selectedFavoriteId = Integer.MIN_VALUE;
        if (serializableSuggestion.getSuggestionType() == SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT
                && getAddressType() == AddressType.PICKUP) {
            selectedFavoriteId = serializableSuggestion.getSerializableFavorite().getId();
        }

        // The event is built before the animation, so it captures the field text and the POI at
        // the suggestion's coordinates as they are now.
        AddressSuggestionEvent event = new AddressSuggestionEvent(
                serializableSuggestion.getSerializableFavorite(),
                selectedFavoriteId,
                serializableSuggestion.getSuggestionType() == SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT,
                serializableSuggestion.getSuggestionType() == SuggestionType.SUGGESTION_TYPE_PLACE_ELEMENT,
                true,
                getAddressSearchView().getAddressTextFor(getAddressType()),
                poiSuggestionsController.findPoiAt(serializableSuggestion.getSerializableFavorite().getLatLng().getGoogleStyleLatLng())
        );

        if (getClearButton() != null) {
            if (this instanceof FavoritePickupDropoffActivity) {
                getClearButton().setVisibility(View.GONE);
            }
        }
        getAddressSearchView().animateAddressOut(getAddressType(), new AnimatorListenerAdapter() {

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // The event is posted before onAddressSearchClosed, on both animation end and
                // cancel.
                postSelectedAddress(event);
                onAddressSearchClosed(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                postSelectedAddress(event);
                onAddressSearchClosed(true);
            }
        });
    }

    public abstract AddressType getAddressInputType();

    public abstract AddressType getAddressType();

    public abstract void postSelectedAddress(AddressSuggestionEvent event);

    /**
     * Called only with geocoder results from typed searches; the prefetched results in
     * onSearchedAddressesFetched are not passed here.
     */
    public abstract void cacheSuggestedAddresses(ArrayList<Address> list);

    public abstract ImageView getClearButton();

    /**
     * Called from afterTextChanged, after onTextChanged has already scheduled or cancelled the
     * search.
     */
    public abstract void onSearchTextChanged(Editable s);

    public abstract AddressFieldView getAddressSearchView();

    /**
     * Each call builds a new adapter that replaces the previous one. It then loads the last
     * searched addresses: pickup ones for PICKUP and FAVORITE fields, dropoff ones otherwise.
     */
    public void initAddressSearch(GoogleApiClient googleApiClient, City city) {
        if (getClearButton() != null) {
            if (this instanceof FavoritePickupDropoffActivity) {
                getClearButton().setVisibility(View.VISIBLE);
            }
        }
        getAddressSearchView().setAddressVisibility(32768);

        suggestionsAdapter = new AddressSuggestionsAdapter(this, new ArrayList<>(), getAddressType(), this::onSuggestionClicked);
        getAddressSearchView().setAddressSuggestionsAdapter(suggestionsAdapter);

        SearchedAddressRepository.OnAddressFetched onAddressFetched = this::onSearchedAddressesFetched;
        if (getAddressType().equals(AddressType.PICKUP) || getAddressType().equals(AddressType.FAVORITE)) {
            searchedAddressRepository.getPickupAddress(onAddressFetched);
        } else {
            searchedAddressRepository.getDropoffAddress(onAddressFetched);
        }
    }

    /**
     * When offline, shows a dialog that re-enables map gestures on confirm; when online, starts
     * the address search.
     */
    protected void onSearchPressed() {
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showNoConnectionDialog(this, this::onNoConnectionConfirmed);
        } else {
            LOGGER.info("Search pressed");
            LOGGER.debug("LOCATION_FLOW, Stop address clicked");
            initAddressSearch(googleApiClient, getCity());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Screen size bounds the specs that measureLayoutHeight uses.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        poiSuggestionsController = new PoiSuggestionsController(
                this,
                ViaRiderApplication.getInstance().getRepositoryManager(),
                this);

        // When POIs finish loading, the last typed search runs again so the new POIs can appear;
        // the loaded list itself is ignored.
        poiSuggestionsController.setOnPoisLoadedListener(this::runPendingSearch);

        View contentView = getWindow().getDecorView();
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        windowOffset = (rect.bottom - screenHeight) / 2;

        searchedAddressRepository = new SearchedAddressRepository();

        mapContainer = findViewById(R.id.rlMapContainer);
        infoViewsContainer = findViewById(R.id.rlInfoViewsContainer);
        progressLayout = findViewById(R.id.progress_layout_general);

        // Used without a null check, so the layout must contain svNotResizable and rlMain.
        LockableScrollView svNotResizable = findViewById(R.id.svNotResizable);
        svNotResizable.setScrollingEnabled(false);

        mainLayout = findViewById(R.id.rlMain);
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        addressFinder = new AddressFinderFacade(this, new NewestResultPolicy(true));
    }

    /**
     * Runs the stored search on the calling thread; because it is not cleared afterwards, every
     * later POI load repeats it.
     */
    private void runPendingSearch(List pickupSuggestions) {
        if (pendingSearch != null) {
            pendingSearch.run();
        }
    }

    /**
     * Delegates to the map controller's service-area test; populateSuggestions uses it to drop
     * favorites and history outside the area.
     */
    private boolean isLocationInService(LatLng latLng) {
        return getGoogleMapController().isInServiceArea(latLng.getGoogleStyleLatLng());
    }

    // LISTENERS
    public abstract void onAddressSearchClosed(boolean animated);

    public interface Callback {
        void onDone();
    }

    /**
     * Place details are passed to onAddressSelected through ActivityUtil.runOnMainThread because
     * selection touches views and starts an animation; a failure shows an error dialog.
     */
    private AddressUtils.PlaceDetailsListener addressSuggestionCallback = new AddressUtils.PlaceDetailsListener() {
        @Override
        public void onPlaceDetails(SerializableSuggestion suggestion) {
            ActivityUtil.runOnMainThread(() -> onAddressSelected(suggestion));
        }

        @Override
        public void onPlaceDetailsError() {
            DialogUtils.showMessageDialog(AddressSearchActivity.this, getString(R.string.address_suggestions_error), null);
        }
    };

    /**
     * Stores the result in the shared cache for this type before handing its address entity to the
     * caller.
     */
    private void onAddressResolved(AddressResolverParams addressResolverParams, AddressCallback callback, AddressResult result) {
        LOGGER.debug("resolveAddress result: " + result);
        getAddressCache().setLocationType(addressResolverParams.getAddressType(), result);
        callback.onAddressSelected(result.getAddressEntity());
    }

    /**
     * Clears the cached location and still calls back, with an empty-label AddressEntity, so the
     * caller always gets an answer.
     */
    private void onAddressResolveFailed(AddressResolverParams addressResolverParams, AddressCallback callback, Throwable throwable) {
        LOGGER.error("AddressFinder Error", throwable);
        getAddressCache().clearLocationType(addressResolverParams.getAddressType());
        callback.onAddressSelected(new AddressEntity(""));
    }

    private void onCloseClicked(View v) {
        // Closing by button or back key passes false as the animated flag to
        // onAddressSearchClosed.
        hideAddressSearch(false);
    }

    private void onKeyBack() {
        hideAddressSearch(false);
    }

    private void onSuggestionClicked(SerializableSuggestion serializableSuggestion) {
        // Both coordinates must be non-zero to select at once. A suggestion at latitude 0 or
        // longitude 0 with a place id fetches details first; with no place id, nothing happens.
        if (serializableSuggestion.getSerializableFavorite().getLatitude() != 0 &&
                serializableSuggestion.getSerializableFavorite().getLongitude() != 0) {
            onAddressSelected(serializableSuggestion);
        } else if (!TextUtils.isEmpty(serializableSuggestion.getPlaceId())) {
            LOGGER.debug("onSuggestionClicked, place_id = " + serializableSuggestion.getPlaceId());
            AddressUtils.fetchPlaceDetails(serializableSuggestion, addressSuggestionCallback);
        }
    }

    /**
     * Restores the last search: DROPOFF uses the dropoff term and every other type uses the pickup
     * term, with null or empty becoming "". Favorites and history are filtered by that term, and
     * the fetched addresses fill the geocoder section without caching.
     */
    private void onSearchedAddressesFetched(List searchedAddresses) {
        String filteringHint;
        if (getAddressType().equals(AddressType.DROPOFF)) {
            filteringHint = searchedAddressRepository.getDropoffSearchTerm();
        } else {
            filteringHint = searchedAddressRepository.getPickupSearchTerm();
        }

        if (TextUtils.isEmpty(filteringHint)) {
            filteringHint = "";
        }

        ArrayList<SerializableAddress> addresses = filterHistory(addressHistoryRepository.getHistory(), filteringHint);

        populateSuggestions(
                getFavoritesMatching(favoritesAddressRepository, selectedFavoriteId, filteringHint),
                new ArrayList<>(searchedAddresses),
                addresses,
                false);
        // Writes the restored term into the field for this address type, then calls clearAddress
        // for the same type.
        getAddressSearchView().setAddressText(getAddressType(), filteringHint);

        getAddressSearchView().clearAddress(getAddressType());
    }

    private void onNoConnectionConfirmed(DialogInterface dialog, int which) {
        setGesturesEnabled(true);
    }

    private void showAddressSuggestions(List<SerializableFavorite> favorites,
                                        ArrayList<Address> foundAddresses,
                                        ArrayList<SerializableAddress> serializableOnSearchedAddresses) {
        // Typed-search results are cached through cacheSuggestedAddresses, unlike the prefetched
        // ones.
        populateSuggestions(favorites, foundAddresses, serializableOnSearchedAddresses, true);
    }

    /**
     * Builds sections in a fixed order: favorites, geocoder suggestions, history. Favorites and
     * history are filtered by service area, and each gets its header only if an item survives.
     * Geocoder results are not filtered and get a header whenever the list is non-empty. Example:
     * 3 favorites with 1 in the area, 2 results, no history gives favorite header, 1 favorite,
     * suggestion header, 2 results.
     */
    private void populateSuggestions(List<SerializableFavorite> favorites,
                                     ArrayList<Address> foundAddresses,
                                     ArrayList<SerializableAddress> serializableOnSearchedAddresses,
                                     boolean cacheAddresses) {
        LOGGER.debug("CHECK_ADDRESS, START");
        if (suggestionsAdapter != null) {
            List<SerializableSuggestion> serializableSuggestions = new ArrayList<>();

            if (favorites != null && !favorites.isEmpty()) {

                // The list is still empty here, so the favorites header goes in at index 0, ahead
                // of the favorites.
                int size = serializableSuggestions.size();
                for (SerializableFavorite favorite : favorites) {
                    if (isLocationInService(favorite.getLatLng())) {
                        serializableSuggestions.add(new SerializableSuggestion(favorite));
                    }
                }
                if (serializableSuggestions.size() > size) {
                    // At least one favorite added
                    serializableSuggestions.add(size, new SerializableSuggestion(SuggestionType.SUGGESTION_TYPE_HEADER_FAVORITE));
                }
            }

            if (foundAddresses != null && !foundAddresses.isEmpty()) {
                serializableSuggestions.add(new SerializableSuggestion(SuggestionType.SUGGESTION_TYPE_HEADER_SUGGESTION));
                for (Address address : foundAddresses) {
                    String placeId = null;
                    // The place id comes from the Address extras under this key and stays null
                    // when the extras or the key are missing.
                    if (address.getExtras() != null) {
                        placeId = address.getExtras().getString("via.rider.activities.SuggestedAddressUtils.BUNDLE_PREDICTION_PLACE_ID", null);
                    }
                    serializableSuggestions.add(new SerializableSuggestion(address, placeId));
                }
                if (cacheAddresses) {
                    cacheSuggestedAddresses(foundAddresses);
                }
            }

            if (serializableOnSearchedAddresses != null && !serializableOnSearchedAddresses.isEmpty()) {
                // The history header goes in at the index where the first history item landed.
                int size = serializableSuggestions.size();
                for (SerializableAddress searchedAddress : serializableOnSearchedAddresses) {
                    if (isLocationInService(new LatLng(searchedAddress.getLatitude(), searchedAddress.getLongitude()))) {
                        serializableSuggestions.add(new SerializableSuggestion(searchedAddress));
                    }
                }
                if (serializableSuggestions.size() > size) {
                    // At least one history item added
                    serializableSuggestions.add(size, new SerializableSuggestion(SuggestionType.SUGGESTION_TYPE_HEADER_HISTORY));
                }
            }
            suggestionsAdapter.setSuggestions(serializableSuggestions);
            // The field shows its loading state whenever the adapter reports zero items.
            getAddressSearchView().setAddressLoading(suggestionsAdapter.getItemCount() == 0);
            LOGGER.debug("CHECK_ADDRESS, STOP");
        }
    }
}
