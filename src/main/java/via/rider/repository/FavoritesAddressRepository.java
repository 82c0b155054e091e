/*
 * Keeps each rider's favorites as one stored array in a preferences file named after the rider id,
 * plus a counter that hands out ids. Every change reads the whole list, edits the copy and saves
 * it back, all under the instance lock. getInstance returns one instance per rider id, so all
 * callers for the same rider share that lock. Names are matched case-insensitively. A new id or
 * default name is applied to a copy made through a Jackson tree, so the favorite passed in is left
 * as it was.
 */
package via.rider.repository;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import via.rider.ViaRiderApplication;
import via.rider.infra.repository.BaseRepository;
import via.rider.model.SerializableFavorite;

/**
 * The rider's favorite places, one list per rider: at most one home (type 2) and one work
 * (type 1) place and any number of other places (type 0). Names are unique; each favorite gets an
 * id when it is added.
 */
public class FavoritesAddressRepository extends BaseRepository {

    public static final int TYPE_OTHER = 0;
    public static final int TYPE_WORK = 1;
    public static final int TYPE_HOME = 2;

    /**
     * The rider id is appended as text, so a null rider id gives a file name ending in "null".
     */
    private static final String FAVORITES_PREFS = "via.rider.repository.FavoritesAddressRepository.FAVORITES_PREFS_";
    private static final String KEY_FAVORITES = "via.rider.repository.FavoritesAddressRepository.FAVORITES";
    /**
     * Ids start at 1, and code below treats an id of 0 or less as never handed out.
     */
    private static final String KEY_NEXT_ID = "via.rider.repository.FavoritesAddressRepository.NEXT_ID";

    /**
     * With unknown properties ignored, the tree round trip in withId and withDefaultName does not
     * fail on extra properties. The other side of this is that a property name the class does not
     * read is dropped silently.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    /**
     * Guarded by getInstance's class lock. HashMap accepts the null rider id as a key.
     */
    private static final Map<Long, FavoritesAddressRepository> instances = new HashMap<>();

    @Nullable
    private final Long riderId;

    private FavoritesAddressRepository(@Nullable Long riderId) {
        super(ViaRiderApplication.getInstance(), FAVORITES_PREFS + riderId);
        this.riderId = riderId;
    }

    public static synchronized FavoritesAddressRepository getInstance(@Nullable Long riderId) {
        FavoritesAddressRepository repository = instances.get(riderId);
        if (repository == null) {
            repository = new FavoritesAddressRepository(riderId);
            instances.put(riderId, repository);
        }
        return repository;
    }

    @Nullable
    public Long getRiderId() {
        return riderId;
    }

    /**
     * Adds a favorite; a home or work place replaces the earlier one.
     *
     * @return the new favorite's id, or -1 when another favorite has the same name
     */
    public synchronized long add(@NonNull SerializableFavorite favorite) {
        List<SerializableFavorite> favorites = getFavorites();
        // A name clash rejects the add before anything changes, including the id counter.
        if (findByName(favorites, favorite.getName()) != null) {
            return -1;
        }
        removeSingleType(favorites, favorite.getType());
        // The bumped counter is saved at once, so an id is never handed out twice, even after the
        // favorite that had it is deleted.
        int id = nextId();
        favorites.add(withId(favorite, id));
        saveFavorites(favorites);
        return id;
    }

    /**
     * Replaces a favorite, keeping its id.
     *
     * @return the favorite's id, or -1 when the original is gone or another favorite has the new
     * name
     */
    public synchronized long edit(@NonNull SerializableFavorite original, @NonNull SerializableFavorite edited) {
        List<SerializableFavorite> favorites = getFavorites();
        // The original is found by its name only, so a caller's copy with other stale fields still
        // matches.
        SerializableFavorite stored = findByName(favorites, original.getName());
        if (stored == null) {
            return -1;
        }
        SerializableFavorite sameName = findByName(favorites, edited.getName());
        // Compares references, so keeping the same name, or changing only its case, finds the
        // stored favorite itself and is allowed.
        if (sameName != null && sameName != stored) {
            return -1;
        }
        favorites.remove(stored);
        // Only a change of type removes the existing home or work place. For example, turning an
        // other place into home drops the current home. The stored favorite was already removed
        // above.
        if (edited.getType() != stored.getType()) {
            removeSingleType(favorites, edited.getType());
        }
        // Keeps the old id. A stored favorite without one (0 or less) gets a fresh id now.
        int id = stored.getId() > 0 ? stored.getId() : nextId();
        // The edited favorite is appended, so it moves to the end of the stored order that
        // getCustomFavorites follows.
        favorites.add(withId(edited, id));
        saveFavorites(favorites);
        return id;
    }

    /**
     * Puts a favorite with a looked-up address in place of the stored one of the same name.
     */
    public synchronized void updateAddress(@NonNull SerializableFavorite favorite, @NonNull SerializableFavorite updated) {
        List<SerializableFavorite> favorites = getFavorites();
        SerializableFavorite stored = findByName(favorites, favorite.getName());
        if (stored != null) {
            // Replaces in place, keeping the list order and the stored id.
            favorites.set(favorites.indexOf(stored), withId(updated, stored.getId()));
            saveFavorites(favorites);
        }
    }

    public synchronized boolean deleteFavorite(@Nullable String name) {
        List<SerializableFavorite> favorites = getFavorites();
        // Matching ignores case. A null or empty name finds nothing and returns false.
        SerializableFavorite stored = findByName(favorites, name);
        if (stored == null) {
            return false;
        }
        favorites.remove(stored);
        saveFavorites(favorites);
        return true;
    }

    /**
     * The home place, or an empty home favorite (no name) when none is stored.
     */
    @NonNull
    public SerializableFavorite getHomeFavorite() {
        return getByType(TYPE_HOME);
    }

    /**
     * The home place; when it was stored without a name it is named by the given label.
     */
    @NonNull
    public SerializableFavorite getHomeFavorite(@Nullable String label) {
        return withDefaultName(getByType(TYPE_HOME), label);
    }

    @NonNull
    public SerializableFavorite getWorkFavorite() {
        return getByType(TYPE_WORK);
    }

    @NonNull
    public SerializableFavorite getWorkFavorite(@Nullable String label) {
        return withDefaultName(getByType(TYPE_WORK), label);
    }

    /**
     * The other places in the order they were added, with home and work first when asked for.
     */
    @NonNull
    public synchronized List<SerializableFavorite> getCustomFavorites(boolean includeHomeAndWork) {
        List<SerializableFavorite> result = new ArrayList<>();
        int homeAndWork = 0;
        for (SerializableFavorite favorite : getFavorites()) {
            if (favorite.getType() == TYPE_OTHER) {
                result.add(favorite);
            } else if (includeHomeAndWork) {
                // Home and work are inserted at the front in their stored order, with the counter
                // as the next slot. For example, stored [A, home, B, work] gives [home, work, A,
                // B].
                result.add(homeAndWork++, favorite);
            }
        }
        return result;
    }

    /**
     * The other places sorted by name.
     */
    @NonNull
    public List<SerializableFavorite> getCustomFavoritesOrdered() {
        List<SerializableFavorite> result = getCustomFavorites(false);
        // A null name sorts as an empty string, so unnamed favorites come first.
        Collections.sort(result, (first, second) -> String.CASE_INSENSITIVE_ORDER.compare(
                first.getName() != null ? first.getName() : "", second.getName() != null ? second.getName() : ""));
        return result;
    }

    private synchronized SerializableFavorite getByType(int type) {
        for (SerializableFavorite favorite : getFavorites()) {
            if (favorite.getType() == type) {
                return favorite;
            }
        }
        // Returns the first match by type. The fallback is a new object that is never saved.
        return new SerializableFavorite(type);
    }

    private static SerializableFavorite withDefaultName(@NonNull SerializableFavorite favorite, @Nullable String label) {
        // Names only a favorite that has an id above 0 and no name, and only when the label is
        // non-empty. Otherwise the favorite comes back unchanged.
        if (!TextUtils.isEmpty(favorite.getName()) || TextUtils.isEmpty(label) || favorite.getId() <= 0) {
            return favorite;
        }
        // Works on a copy with only the name replaced. The copy is not saved.
        ObjectNode node = MAPPER.valueToTree(favorite);
        node.put("name", label);
        return MAPPER.convertValue(node, SerializableFavorite.class);
    }

    private static SerializableFavorite withId(@NonNull SerializableFavorite favorite, int id) {
        ObjectNode node = MAPPER.valueToTree(favorite);
        // The keys "id" and "name" must match the serialized property names of
        // SerializableFavorite. Otherwise the value is dropped silently, because unknown
        // properties are ignored.
        node.put("id", id);
        return MAPPER.convertValue(node, SerializableFavorite.class);
    }

    private static void removeSingleType(List<SerializableFavorite> favorites, int type) {
        // Other places are never removed here, since any number of them may exist.
        if (type == TYPE_HOME || type == TYPE_WORK) {
            for (int i = favorites.size() - 1; i >= 0; i--) {
                if (favorites.get(i).getType() == type) {
                    favorites.remove(i);
                }
            }
        }
    }

    @Nullable
    private static SerializableFavorite findByName(List<SerializableFavorite> favorites, @Nullable String name) {
        // Null and empty names never match. A favorite without a name is therefore never a
        // duplicate, and edit, updateAddress and deleteFavorite cannot reach it.
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        for (SerializableFavorite favorite : favorites) {
            if (name.equalsIgnoreCase(favorite.getName())) {
                return favorite;
            }
        }
        return null;
    }

    /**
     * Has no lock of its own. It is called only from add and edit, which hold the instance lock.
     */
    private int nextId() {
        int id = getInt(KEY_NEXT_ID, 1);
        setInt(KEY_NEXT_ID, id + 1);
        return id;
    }

    private List<SerializableFavorite> getFavorites() {
        SerializableFavorite[] favorites = getObject(KEY_FAVORITES, SerializableFavorite[].class);
        // A missing key gives an empty list. The ArrayList copy is needed because the callers add
        // and remove entries.
        return favorites != null ? new ArrayList<>(Arrays.asList(favorites)) : new ArrayList<>();
    }

    private void saveFavorites(List<SerializableFavorite> favorites) {
        saveObject(KEY_FAVORITES, favorites.toArray(new SerializableFavorite[0]));
    }
}
