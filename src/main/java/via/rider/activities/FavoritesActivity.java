/*
 * Lists the rider's favorites, with home first, work second and custom ones after them, and opens
 * FavoritePickupDropoffActivity under request code 5 to add or edit one. Row taps and edit actions
 * pass the type, an add-or-edit action and the favorite, and the editor's result is merged into
 * the adapter. The list is rebuilt from the repository on every resume. Deletes go through a
 * confirmation dialog.
 */
package via.rider.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mparticle.MParticle;

import hannover.rider.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import via.rider.adapters.FavoritesAdapter;
import via.rider.components.CustomTextView;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.logging.ViaLogger;
import via.rider.app.provider.AppRepositories;
import via.rider.model.SerializableFavorite;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.util.DialogUtils;

public class FavoritesActivity extends ToolbarActivity implements FavoritesAdapter.FavoriteActionListener {

  private static final ViaLogger logger = ViaLogger.getLogger(FavoritesActivity.class);

  private CustomTextView addFavoriteButton;
  private FavoritesAdapter favoritesAdapter;
  private ListView favoritesList;
  private FavoritesAddressRepository favoritesRepository;

  /**
   * The home and work entries take the first two slots, followed by getCustomFavorites(false). The
   * new adapter is also stored in the field.
   */
  private FavoritesAdapter createFavoritesAdapter() {
    final List<SerializableFavorite> listFavorites = new ArrayList<>();
    listFavorites.add(favoritesRepository.getHomeFavorite());
    listFavorites.add(favoritesRepository.getWorkFavorite());

    List<SerializableFavorite> poiFavorites = favoritesRepository.getCustomFavorites(false);
    listFavorites.addAll(poiFavorites);
    favoritesAdapter = new FavoritesAdapter(this, listFavorites);
    favoritesAdapter.setActionListener(this);

    return favoritesAdapter;
  }

  /**
   * Passes the action (0 for edit, 1 for add) and the type, plus a starting map position. That
   * position is the favorite's coordinates, or the current location when no favorite is given or a
   * coordinate is exactly 0.0. Each coordinate falls back on its own, so lat 0.0 with lng 13.7
   * uses the current latitude and 13.7.
   */
  private void openFavoriteEditor(int type, int actionType, SerializableFavorite selectedFavorite) {
    Intent intent = new Intent(FavoritesActivity.this, FavoritePickupDropoffActivity.class);
    intent.putExtra("extra.favorite.action", actionType); // 0 - edit, 1 - add
    intent.putExtra("extra.favorite.address.type", type);

    if (selectedFavorite != null) {
      intent.putExtra("extra.favorite", selectedFavorite);
      intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT", selectedFavorite.getLatitude() == 0.0 ? BaseRiderActivity.getCurrentLatLng().getLat() : selectedFavorite.getLatitude());
      intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG", selectedFavorite.getLongitude() == 0.0 ? BaseRiderActivity.getCurrentLatLng().getLng() : selectedFavorite.getLongitude());
    } else {
      intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT", BaseRiderActivity.getCurrentLatLng().getLat());
      intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG", BaseRiderActivity.getCurrentLatLng().getLng());
    }

    // Request code 5 is the one matched in onActivityResult.
    startActivityForResultWithTransition(intent, 5, R.anim.start_activity_slide_up, R.anim.activity_hold);
  }

  // edit favorite
  @Override
  public void onEditClick(SerializableFavorite favorite) {
    // A favorite with no name opens in add mode (1); otherwise it opens in edit mode (0).
    boolean isEmpty = TextUtils.isEmpty(favorite.getName());
    openFavoriteEditor(favorite.getType(), isEmpty ? 1 : 0, favorite);
  }

  // delete favorite
  @Override
  public void onDeleteClick(final SerializableFavorite favorite) {
    DialogUtils.showDialog(this, null, String.format(getString(R.string.favorite_remove_confirmation_message), favorite.getName()), getString(R.string.confirm), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // The adapter entry is removed by name only when the repository reports the delete
        // succeeded; the adapter is created first if it does not exist yet.
        if (favoritesRepository.deleteFavorite(favorite.getName())) {
          if (favoritesAdapter == null) {
            favoritesAdapter = createFavoritesAdapter();
          }
          favoritesAdapter.removeByName(favorite.getName());
          logger.info("Remove favorite");
        }
      }
    }, getString(R.string.cancel), null, false);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case 5: {
        // The adapter is built first if missing, so the result can be merged even before onResume
        // has run.
        if (favoritesAdapter == null) {
          favoritesAdapter = createFavoritesAdapter();
        }
        if (resultCode == RESULT_OK) {

          SerializableFavorite resultFavorite = (SerializableFavorite) data.getSerializableExtra("result.favorite.extra");
          SerializableFavorite originalFavorite = (SerializableFavorite) data.getSerializableExtra("result.original.favorite.extra");
          // Edit results carry the original: the new entry is added, then the entry with the
          // original name is removed. Only a newly added favorite is logged to analytics.
          if (originalFavorite != null) { //edit favorite
            favoritesAdapter.add(resultFavorite);
            favoritesAdapter.removeByName(originalFavorite.getName());
          } else {
            HashMap<String, String> analytics_map = new HashMap<>();
            analytics_map.put("favorite_option", "Favorite menu");
            final String type_str = resultFavorite.getType() == 2 ? "Home" : (resultFavorite.getType() == 1 ? "Work" : "Other");
            analytics_map.put("favorite_type", type_str);
            AnalyticsLogger.logCustomProperty("addfavorite", MParticle.EventType.Other, analytics_map);
            favoritesAdapter.add(resultFavorite);
          }
        }
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (toolbar != null) {
      addFavoriteButton = toolbar.findViewById(R.id.toolbar_add_favorite);
      addFavoriteButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The toolbar button adds a type 0 favorite with no preset, starting at the current
          // location.
          openFavoriteEditor(0, 1, null);
        }
      });
    }
    favoritesList = findViewById(R.id.custom_favorites_list);
    favoritesRepository = AppRepositories.getInstance().getFavoritesAddressRepository();
  }

  @Override
  protected String getScreenName() {
    return "via.rider.repository.FAVORITES_TOOLBAR_TITLE";
  }

  @Override
  protected int getHomeIconResource() {
    return R.drawable.ic_back_arrow;
  }

  @Override
  public int getLayoutResId() {
    return R.layout.favorites_activity;
  }

  @Override
  public int getToolbarResId() {
    return R.id.toolbar;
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
  protected void onResume() {
    super.onResume();

    // Rebuilt on each resume, so the list reflects the repository after any add, edit or delete.
    favoritesAdapter = createFavoritesAdapter();
    favoritesList.setAdapter(favoritesAdapter);
    favoritesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SerializableFavorite favorite = favoritesAdapter.getItem(position);
        // Only work (1) and home (2) rows respond to a tap, and an unnamed one opens in add mode;
        // other types do nothing here.
        switch (favorite.getType()) {
          case 1: {
            openFavoriteEditor(1, TextUtils.isEmpty(favorite.getName()) ? 1 : 0, favorite);
            break;
          }
          case 2: {
            openFavoriteEditor(2, TextUtils.isEmpty(favorite.getName()) ? 1 : 0, favorite);
            break;
          }
        }
      }
    });
  }
}
