/*
 * Adapts a list of favorites for a list view, keeping its own list instead of ArrayAdapter's
 * storage. add, getItem and getCount are overridden to use that list. Each getView builds a new
 * card. When a named favorite has no description, it starts an asynchronous address lookup. On
 * success the lookup fills the card, swaps in a copy of the favorite carrying the address, and
 * updates the repository. removeByName blanks or removes entries matching a name.
 */
package via.rider.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.Nullable;

import hannover.rider.R;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import via.rider.app.provider.AppRepositories;
import via.rider.components.FavoriteCardView;
import via.rider.frontend.entity.location.LatLng;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.AddressEntity;
import via.rider.model.AddressType;
import via.rider.model.SerializableFavorite;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.util.address.finder.AddressFinderFacade;
import via.rider.util.address.finder.AddressRequest;
import via.rider.util.address.finder.AddressResult;
import via.rider.util.address.finder.NewestResultPolicy;
import via.rider.util.address.finder.base.AddressErrorCallback;
import via.rider.util.address.finder.base.AddressResultListener;

public class FavoritesAdapter extends ArrayAdapter<SerializableFavorite> {

    public static final ViaLogger LOGGER = ViaLogger.getLogger(FavoritesAdapter.class);

    /**
     * Holds the caller's list reference as given; may be null until add creates one.
     */
    private List<SerializableFavorite> items;
    private final AddressFinderFacade addressFinder;
    private FavoritesAddressRepository repo;
    private FavoriteActionListener actionListener;

    public FavoritesAdapter(Context context, List<SerializableFavorite> items) {
        // The layout passed here is not used to build rows, since getView creates its own cards.
        super(context, R.layout.favorite_card);
        this.items = items;
        addressFinder = new AddressFinderFacade(context, new NewestResultPolicy(false));
        repo = AppRepositories.getInstance().getFavoritesAddressRepository();
    }

    @Override
    public void add(@Nullable SerializableFavorite object) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(object);
        notifyDataSetChanged();
    }

    @Nullable
    @Override
    public SerializableFavorite getItem(int position) {
        return items == null ? null : items.get(position);
    }

    /**
     * Entries of type 1 or 2 are replaced in place by a new favorite built from the type alone,
     * keeping their slot. Entries of any other type are removed. Example: [type 1 "Home", type 3
     * "Gym"] with name "Gym" becomes [type 1 "Home"]. Every match is handled, not just the first.
     */
    public void removeByName(String name) {
        if (items != null && !items.isEmpty()) {
            ListIterator<SerializableFavorite> it = items.listIterator();
            SerializableFavorite item;
            while (it.hasNext()) {
                item = it.next();
                if (item.getName() != null && item.getName().equals(name)) {
                    if (item.getType() == 1) {
                        it.set(new SerializableFavorite(1));
                    } else if (item.getType() == 2) {
                        it.set(new SerializableFavorite(2));
                    } else {
                        it.remove();
                    }
                }
            }
        }
        // Notifies even when nothing matched or the list is null.
        notifyDataSetChanged();
    }

    public void setActionListener(FavoriteActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so a new card is created for every call.
        final FavoriteCardView v = new FavoriteCardView(getContext());
        final SerializableFavorite item = getItem(position);
        if (item != null) {
            // A location is set only when both coordinates are non-zero, so a point with either
            // coordinate exactly 0 shows none.
            if (item.getLatitude() != 0 && item.getLongitude() != 0) {
                v.setLocation(getContext(), item.getLatitude(), item.getLongitude());
            }
            v.setViewType(item.getType());
            if (TextUtils.isEmpty(item.getName())) {
                v.setState(0);
            } else {
                v.setState(1);
                v.setName(item.getName());
                // get address and update model if possible
                if (TextUtils.isEmpty(item.getDesc())) {
                    // Placeholder text stays until the lookup returns; on error it stays for good.
                    v.setAddress(getContext().getString(R.string.favorites_marker_location));
                    LatLng latLng = item.getLatLng();
                    addressFinder.find(new AddressRequest(latLng, AddressType.FAVORITE), new AddressResultListener() {
                        @Override
                        public void onResult(AddressResult result) {
                            LOGGER.debug("AddressFinder result: " + result.toString());
                            AddressEntity addressEntity = result.getAddressEntity();
                            if (addressEntity != null) {
                                String address = addressEntity.getDefaultAddress();
                                v.setAddress(address);
                                SerializableFavorite newFavorite = new SerializableFavorite(
                                        item.getId(),
                                        item.getLatitude(),
                                        item.getLongitude(),
                                        address,
                                        item.getType(),
                                        item.getName());
                                // Matches by identity, so only the exact object bound here is
                                // replaced. Once replaced, the new item has a description, so
                                // later getView calls skip the lookup.
                                for (int i = 0; i < items.size(); i++) {
                                    if (items.get(i) == item) {
                                        items.set(i, newFavorite);
                                        break;
                                    }
                                }
                                // The repository receives both the old and the new favorite.
                                repo.updateAddress(item, newFavorite);
                            }
                        }
                    }, new AddressErrorCallback() {
                        @Override
                        public void onError(Throwable error) {
                            LOGGER.error("AddressFinder Error", error);
                        }
                    });
                } else {
                    v.setAddress(item.getDesc());
                }
            }
            // Delete and edit handlers are attached only if a listener was set before this view
            // was built.
            if (actionListener != null) {
                v.setOnDeleteClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actionListener.onDeleteClick(item);
                    }
                });
                v.setOnEditClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actionListener.onEditClick(item);
                    }
                });
            }
        }
        return v;
    }

    public interface FavoriteActionListener {
        void onEditClick(SerializableFavorite item);
        void onDeleteClick(SerializableFavorite item);
    }
}
