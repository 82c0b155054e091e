/*
 * Reads the whole stored address array under one key and returns it as a new list. delete edits
 * that list and writes it back. Both public methods lock the instance, so a delete's read, edit
 * and write cannot interleave with another call on the same repository.
 */
package via.rider.repository;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import via.rider.infra.repository.BaseRepository;
import via.rider.model.SerializableAddress;

/**
 * Addresses the rider picked before, newest first, offered again as search suggestions.
 */
public class AddressHistoryRepository extends BaseRepository {

    private static final String ADDRESS_HISTORY_PREFS = "via.rider.repository.AddressHistoryRepository.ADDRESS_HISTORY_PREFS";
    private static final String KEY_HISTORY = "via.rider.repository.AddressHistoryRepository.HISTORY";

    public AddressHistoryRepository(Context context) {
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context, ADDRESS_HISTORY_PREFS);
    }

    @NonNull
    public synchronized List<SerializableAddress> getHistory() {
        SerializableAddress[] history = getObject(KEY_HISTORY, SerializableAddress[].class);
        // A missing key gives an empty list, never null. The ArrayList copy is needed because
        // Arrays.asList is fixed-size and delete removes from the list.
        return history != null ? new ArrayList<>(Arrays.asList(history)) : new ArrayList<>();
    }

    /**
     * Removes every history entry with this description.
     */
    public synchronized void delete(String description) {
        List<SerializableAddress> history = getHistory();
        boolean removed = false;
        // Walks backwards, so removing index i does not shift entries still to be checked. For
        // example, with matches at 1 and 2, index 2 goes first and index 1 stays put.
        for (int i = history.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(description, history.get(i).getDesc())) {
                history.remove(i);
                removed = true;
            }
        }
        // Writes only when something matched. TextUtils.equals also matches a null description to
        // entries whose desc is null.
        if (removed) {
            saveObject(KEY_HISTORY, history.toArray(new SerializableAddress[0]));
        }
    }
}
