/*
 * Lets the rider pick a favorite address, either by moving the map camera or by choosing a search
 * suggestion, and then saves it. Intent extras choose add or edit mode, the favorite type and the
 * original favorite. Pressing the set button reverse-geocodes the camera target through
 * addressFinder. On success, storeFavorite writes to favoritesAddressRepository, prunes nearby
 * history suggestions, logs analytics and hands the favorite back as the activity result before
 * finishing. Camera gestures hide the address card and make the button unclickable until the
 * camera settles, and the map-interaction state enables or disables the button and changes its
 * label.
 */
package via.rider.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.forter.mobile.fortersdk.models.TrackType;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.mparticle.MParticle;

import hannover.rider.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import via.rider.RiderConsts;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.InRideLocationButton;
import via.rider.components.map.FavoritesAddressView;
import via.rider.eventbus.event.AddressSuggestionEvent;
import via.rider.frontend.entity.location.City;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.callbacks.AddressFieldView;
import via.rider.callbacks.CameraMoveListener;
import via.rider.model.AddressEntity;
import via.rider.model.AddressType;
import via.rider.model.SerializableAddress;
import via.rider.model.SerializableFavorite;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.util.DialogUtils;
import via.rider.util.TrackingUtils;
import via.rider.statemachine.AnimatedVisibility;
import via.rider.util.ViewUtils;
import via.rider.util.address.AddressResolverParams;
import via.rider.util.address.finder.AddressRequest;
import via.rider.util.address.finder.AddressResult;
import via.rider.util.address.finder.base.AddressErrorCallback;
import via.rider.util.address.finder.base.AddressResultListener;

public class FavoritePickupDropoffActivity extends AddressSearchActivity implements View.OnClickListener {

  private static final ViaLogger logger = ViaLogger.getLogger(FavoritePickupDropoffActivity.class);

  private CustomTextView titleView;
  private CustomButton setFavoriteButton;
  private ImageView markerImage;
  private ImageView closeSuggestionsView;
  /**
   * Holds both the favorite name and its address text; validation and the stored address string
   * are read from this view.
   */
  private FavoritesAddressView addressView;

  @Override
  public void handleServiceAreaResponse(ServiceAreaResponse serviceAreaResponse) {
    // While no map controller exists the response is only dropped, so the service area is not
    // applied to the map.
    if (getGoogleMapController() != null) {
      logger.debug("GEOCODER_CHECK, " + "updateServiceArea");
      getGoogleMapController().applyServiceArea(serviceAreaResponse);
    }
  }

  private void applyEntityAddress(AddressEntity addressEntity) {
    addressView.setAddress(addressEntity.getDefaultAddress());
  }

  @Override
  public AddressType getAddressType() {
    return AddressType.FAVORITE;
  }

  /**
   * Returns whatever is currently typed in the favorites address view, whatever address type is
   * asked for.
   */
  private String getInputAddress(AddressType addressType) {
    return addressView.getAddressInput();
  }

  private void addFavoriteAt(final LatLng location) {
    // An empty name stops here; dismissing the dialog runs dialogListener, which clears the input.
    if (TextUtils.isEmpty(addressView.getFavoriteName())) {
      DialogUtils.showMessageDialog(this, getString(R.string.favorites_loc_not_selected), dialogListener);
      return;
    }

    // A type 0 (Other) favorite may not use the localized Work or Home label, compared ignoring
    // case. For example, a type 0 favorite named like the favorites_home string in a different
    // letter case is rejected as already existing.
    if (getFavoriteAddressType() == 0 && (addressView.getFavoriteName().equalsIgnoreCase(getString(R.string.favorites_work)) || addressView.getFavoriteName().equalsIgnoreCase(getString(R.string.favorites_home)))) {
      DialogUtils.showMessageDialog(this, getString(R.string.favorites_already_exists), dialogListener);
      return;
    }

    // The lookup is asynchronous, and storeFavorite runs only on success. On error the failure is
    // logged, a message is shown and the screen stays open with nothing saved.
    addressFinder.find(new AddressRequest(location, AddressType.FAVORITE), new AddressResultListener() {
      @Override
      public void onResult(AddressResult result) {
        logger.debug("AddressFinder result: " + result.toString());
        storeFavorite(location, result.getAddressEntity());
      }
    }, new AddressErrorCallback() {
      @Override
      public void onError(Throwable error) {
        logger.error("AddressFinder Error", error);
        DialogUtils.showMessageDialog(FavoritePickupDropoffActivity.this, getString(R.string.error_server), null);
      }
    });
  }

  /**
   * Shared by the validation and conflict dialogs: dismissing any of them resets the address
   * view's input so the rider starts over.
   */
  private DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      addressView.resetInput();
    }
  };

  /**
   * Builds the favorite from the camera location and the geocoded entity and persists it. It
   * returns the favorite to the caller only when the repository reports a positive result;
   * otherwise it shows the already-exists dialog and the screen stays open.
   */
  private void storeFavorite(LatLng latLng, AddressEntity addressEntity)
  {
      String addressString = addressView.getFavoriteAddress();
      double lat = latLng.latitude;
      double lng = latLng.longitude;

    // Chooses the stored address text. Typed text is kept unless it equals the marker placeholder,
    // which is stored as an empty string; with no text, the geocoded default address is used, or
    // the placeholder when that is empty too. Example: an empty field with geocode "Main St 1"
    // stores "Main St 1"; an empty field with an empty geocode stores the placeholder.
    if (!TextUtils.isEmpty(addressString)) {
      if (addressString.equals(getString(R.string.favorites_marker_location))) {
        addressString = "";
      }
    } else if (TextUtils.isEmpty(addressEntity.getDefaultAddress())) {
      addressString = getString(R.string.favorites_marker_location);
    } else {
      addressString = addressEntity.getDefaultAddress();
    }

    int type = getFavoriteAddressType();
    String name = addressView.getFavoriteName();
    SerializableFavorite serializableFavorite = new SerializableFavorite(lat, lng, addressString, type, name);

    Intent data = new Intent();
    data.putExtra("result.favorite.extra", serializableFavorite);
    // Edit mode also needs the original favorite; without it the favorite is added as new. The
    // original goes into the result so the caller can replace its entry.
    if (isEditMode() && getOriginalFavorite() != null) {
      data.putExtra("result.original.favorite.extra", getOriginalFavorite());
      // A result of 0 or less is treated as a clash with an existing favorite, for both edit and
      // add.
      long result = favoritesAddressRepository.edit(getOriginalFavorite(), serializableFavorite);
      if (result <= 0) {
        DialogUtils.showMessageDialog(this, getString(R.string.favorites_already_exists), dialogListener);
        return;
      }
      // History suggestions near the saved point are pruned only after a successful write.
      removeNearbySuggestions(serializableFavorite);
    } else {
      long result = favoritesAddressRepository.add(serializableFavorite);
      if (result <= 0) {
        DialogUtils.showMessageDialog(this, getString(R.string.favorites_already_exists), dialogListener);
        return;
      }
      removeNearbySuggestions(serializableFavorite);
    }

    // Type codes: 2 is Home, 1 is Work and anything else is Other, the same mapping the favorites
    // list uses.
    final String type_str = getFavoriteAddressType() == 2 ? "Home" : (getFavoriteAddressType() == 1 ? "Work" : "Other");
    AnalyticsLogger.logCustomProperty("save_favorite", MParticle.EventType.Other, new HashMap<String, String>() {
      {
        // The logged address is the geocoded one, not the text chosen for storage above.
        put("favorite_address", addressEntity.getDefaultAddress());
        put("favorite_option", isFromSuggestionsBar() ? "Dropoff suggestion bar" : "Favorite menu");
        put("favorite_type", type_str);
      }
    });

    // FavoritesActivity reads RESULT_OK together with the favorite extras to update its adapter.
    setResult(RESULT_OK, data);
    finish();
  }

  /**
   * We're adding new favorite to location at <serializableFavorite>
   * therefore we want to remove all suggestions that are "too close"
   * to location <serializableFavorite>.
   */
  private void removeNearbySuggestions(SerializableFavorite serializableFavorite) {
    if (serializableFavorite == null)
      return;

    // Location.distanceTo measures in meters. Only coordinates matter here, so the provider name
    // is left empty.
    Location favoriteLoc = new Location("");
    favoriteLoc.setLatitude(serializableFavorite.getLatitude());
    favoriteLoc.setLongitude(serializableFavorite.getLongitude());

    List<SerializableAddress> historyAddresses = addressHistoryRepository.getHistory();

    for (SerializableAddress sa : historyAddresses) {
      Location currLoc = new Location("");
      currLoc.setLatitude(sa.getLatitude());
      currLoc.setLongitude(sa.getLongitude());
      float distance = currLoc.distanceTo(favoriteLoc);
      // An entry strictly closer than the threshold, truncated to an int, is deleted, keyed by its
      // description.
      if (distance < RiderConsts.SUGGESTION_FILTER_DISTANCE.intValue()) {
        logger.debug("FILTER_SUGGESTIONS, " + "DELETE AFTER FAV ADDED, distance = " + distance + ", Description = " + sa.getDesc());
        addressHistoryRepository.delete(sa.getDesc());
      }
    }
  }

  /**
   * The favorite passed in for editing.
   */
  private SerializableFavorite getOriginalFavorite() {
    return (SerializableFavorite) getIntent().getSerializableExtra("extra.favorite");
  }

  private int getFavoriteAddressType() {
    // Defaults to 2 (Home) when the extra is absent.
    return getIntent().getIntExtra("extra.favorite.address.type", 2);
  }

  private boolean isFromSuggestionsBar() {
    return getIntent().getBooleanExtra("extra.start.from.suggestions.bar", false);
  }

  private boolean isEditMode() {
    // Action 0 means edit; the default, 1, means add.
    return getIntent().getIntExtra("extra.favorite.action", 1) == 0;
  }

  @Override
  public InRideLocationButton getInRideLocationButton() {
    return null;
  }

  @Override
  public int getMapContainerId() {
    return R.id.favorites_map;
  }

  @Override
  public int getLayoutResId() {
    return R.layout.favorite_pickup_layout;
  }

  @Override
  public int getToolbarResId() {
    return R.id.toolbar;
  }

  @Override public AddressType getAddressInputType() { return AddressType.FAVORITE; }

  @Override
  public ImageView getClearButton() {
    return closeSuggestionsView;
  }

  @Override
  public void onMapStateUpdated()
  {
    super.onMapStateUpdated();
    // The service polygon is redrawn after every map state update.
    getGoogleMapController().refreshServicePolygon();
  }

  @Override
  protected String getAddressText() {
    // The placeholder text counts as no address, so null is returned instead of it.
    String sticky = getResources().getString(R.string.favorites_marker_location);
    String currentAddress = addressView.getFavoriteAddress();
    return sticky.equals(currentAddress) ? null : currentAddress;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    titleView = findViewById(R.id.toolbar_title);
    closeSuggestionsView = findViewById(R.id.ivCloseAddressSuggestions);
    addressView = findViewById(R.id.favoritesView);
    markerImage = findViewById(R.id.favorite_marker);
    setFavoriteButton = findViewById(R.id.set_favorite_button);
    setFavoriteButton.setOnClickListener(this);

    // Edit mode changes the title and pre-fills the view from the favorite passed in.
    titleView.setText(isEditMode() ? R.string.favorites_edit_title : R.string.favorites_add_title);
    addressView.setFavoritesType(getFavoriteAddressType());
    addressView.setOnSearchFavoriteAddressClickListener(this);
    if (isEditMode()) {
      addressView.setEditInfo(getOriginalFavorite());
    }
    setupListeners();
  }

  @Override
  public void onSearchTextChanged(Editable s) {
    // The clear control shows only while the search text is non-empty.
    addressView.setClearAddressVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
  }

  @Override
  protected int getHomeIconResource() {
    return R.drawable.ic_close_black_24dp;
  }

  @Override
  protected int getFinishExitAnim() {
    return R.anim.finish_activity_slide_down;
  }

  @Override
  protected int getFinishEnterAnim() {
    return 0;
  }

  @Override
  public List<SerializableFavorite> getFavoritesMatching(FavoritesAddressRepository favoritesRepository, int maxResults, @NonNull final String prefix) {
    // Suggestions come from the POI favorites filtered by prefix, and blockingGet makes the
    // calling thread wait for the filtered list.
    return (List) filterAddresses(getPoiFavorites(), prefix)
            .map(favorite -> (SerializableFavorite) favorite)
            .toList()
            .blockingGet();
  }

  @Override
  public void cacheSuggestedAddresses(ArrayList<Address> resultAddresses) {

  }

  @Override
  public AddressFieldView getAddressSearchView() {
    return addressView;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home: {
        finish();
        return true;
      }
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onAddressSearchClosed(boolean animated) {
    KeyboardUtils.hideKeyboard(FavoritePickupDropoffActivity.this);
    // Restores the home button that initAddressSearch hid, with the close icon, and re-enables map
    // gestures.
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    setHomeIcon(getHomeIconResource());
    setGesturesEnabled(true);
  }

  @Override
  public void hideAddressSearch(boolean animated) {
    // The super call runs first, then the same restore steps as a closed search.
    super.hideAddressSearch(animated);
    onAddressSearchClosed(animated);
    KeyboardUtils.hideKeyboard(this, getAddressSearchView().getAddressView());
  }

  @Override
  public void postSelectedAddress(AddressSuggestionEvent event) {
    // Analytics record whether a suggestion with an address was chosen; a null or address-less
    // event is still logged, with used_suggestion set to 0.
    boolean used_suggestion = false;

    if (event != null && event.hasAddress()) {
      used_suggestion = true;
      SerializableAddress address = event.getAddress();

      if (!TextUtils.isEmpty(address.getDesc())) {
        // The field is disabled while the camera moves and is re-enabled by refreshMapState in the
        // move callback.
        getAddressSearchView().setAddressEnabled(false, getAddressType());
        addressView.setAddress(address.getDesc());
      }
      moveToLocation(new LatLng(address.getLatitude(), address.getLongitude()),
              null, true, 17, () -> refreshMapState());

    }

    HashMap<String, String> analytics_map = new HashMap<>();
    analytics_map.put("direction", "favorites");
    analytics_map.put("used_suggestion", used_suggestion ? "1" : "0");
    AnalyticsLogger.logCustomProperty("search_box", MParticle.EventType.Transaction, analytics_map);

    setGesturesEnabled(true);
    KeyboardUtils.hideKeyboard(this, getAddressSearchView().getAddressView());
  }

  /**
   * Runs after the camera reaches the chosen suggestion: it schedules the button, re-enables the
   * field and reapplies the map-interaction state.
   */
  private void refreshMapState() {
    onCameraChangeFinished();
    getAddressSearchView().setAddressEnabled(true, getAddressType());
    updateMyLocationEnabled(isMapInteractionActive());
  }

  @Override
  public void initAddressSearch(GoogleApiClient client, City city) {
    super.initAddressSearch(client, city);

    // While search is open, the home-as-up button is hidden, and the toolbar keeps its left
    // content inset while the right one is set to 0.
    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    getSupportActionBar().setHomeAsUpIndicator(null);
    toolbar.setContentInsetsAbsolute(toolbar.getContentInsetLeft(), 0);
  }

  @Override
  public void setupMapUi() {
    logger.debug("GEOCODER_CHECK, " + "onMapReady");
    addressView.setAddressEnabled(true, getAddressType());

    // Only gesture-driven moves hide the address card and info views and block the button; other
    // moves leave them alone. A cancelled move is handled as idle, so the hidden views come back.
    CameraMoveListener cameraMoveListener = new CameraMoveListener() {
      @Override
      public void onCameraMoveCanceled() {
        onCameraIdle();
      }

      @Override
      public void onCameraIdle() {
        logger.debug("GEOCODER_CHECK, " + "onCameraMoveFinished");

        setFavoriteButton.setClickable(true);
        ViewUtils.applyAnimatedVisibility(addressView, AnimatedVisibility.ANIMATE_VISIBLE);
        ViewUtils.applyAnimatedVisibility(infoViewsContainer, AnimatedVisibility.ANIMATE_VISIBLE);
      }

      @Override
      public void onCameraMoveStarted(int reason) {
        logger.debug("GEOCODER_CHECK, " + "onCameraMoveStarted");

        switch (reason) {
          case GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE: {
            setFavoriteButton.setClickable(false);
            ViewUtils.applyAnimatedVisibility(addressView, AnimatedVisibility.ANIMATE_GONE);
            ViewUtils.applyAnimatedVisibility(infoViewsContainer, AnimatedVisibility.ANIMATE_GONE);
            break;
          }
        }
      }
    };

    getGoogleMapController().addCameraListener(cameraMoveListener);

  }

  @Override
  protected void onCameraChangeFinished() {
    logger.debug("GEOCODER_CHECK, " + "onCameraChangeFinished");
    // The button becomes clickable again 400 ms later on the main thread, not at once.
    ActivityUtil.scheduleOnMainThread(() -> enableFavoriteButton(), 400L);

  }

  @Override
  protected void onCameraChangeStarted() {
    logger.debug("GEOCODER_CHECK, " + "onCameraChangeStarted");
    setFavoriteButton.setClickable(false);
  }

  private void enableFavoriteButton() {
    setFavoriteButton.setClickable(true);
  }

  @Override
  protected void onServiceAreaLoaded() {
    super.onServiceAreaLoaded();
    logger.debug("GEOCODER_CHECK, " + "onServiceAreaLoaded");
    updateMyLocationEnabled(isMapInteractionActive());
  }

  @Override
  protected void updateMyLocationEnabled(boolean enabled) {
    super.updateMyLocationEnabled(enabled);

    // Enabled state and label follow map interaction: when disabled, the button shows the
    // out_of_zone text and cannot be pressed. Clickability is handled separately by camera
    // movement.
    markerImage.setEnabled(enabled);
    setFavoriteButton.setEnabled(enabled);
    setFavoriteButton.setText(enabled ? R.string.favorites_set_location : R.string.out_of_zone);
  }

  @Override
  public void setupMapListeners() {
  }

  @Override
  public void setAddressText(String addressText) {
    logger.debug("GEOCODER_CHECK, " + "address = " + addressText);
    addressView.setAddress(addressText);
  }

  @Override
  protected void fetchAddressForLocation(LatLng location) {
    logger.debug("GEOCODER_CHECK, " + "setAddressByLocation: " + location);
    // The resolved entity fills the address view, and the resolver reads the current input through
    // the supplied function.
    resolveAddress(new AddressResolverParams(location, AddressType.FAVORITE, false, addressEntity -> applyEntityAddress(addressEntity)),
            addressType -> getInputAddress(addressType)
    );
  }

  @Override
  public void onClick(View v) {
    // Opening search disables map gestures; they come back when search closes or a suggestion is
    // posted.
    switch (v.getId()) {
      case R.id.pu_do_card_view: {
        setGesturesEnabled(false);
        onSearchPressed();
      }
      break;
      case R.id.set_favorite_button: {
        // Saving needs a ready map, because the camera target becomes the favorite's location;
        // otherwise the tap does nothing.
        if (getGoogleMapController() != null && getGoogleMapController().getMap() != null) {
          TrackingUtils.trackEvent(TrackType.TAP, "ADD_FAVORITE_ADDRESS");
          addFavoriteAt(getGoogleMapController().getCameraTarget());
        }
      }
      break;
    }
  }
}
