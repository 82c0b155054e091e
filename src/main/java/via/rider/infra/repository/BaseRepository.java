/*
 * Each instance wraps one SharedPreferences file chosen by name. Every setter writes through
 * apply, so a new value is visible to getters at once while the disk write happens later. Objects
 * are stored as JSON strings through one ObjectMapper shared by all repositories.
 */
package via.rider.infra.repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import via.rider.infra.logging.ViaLogger;

/**
 * A store kept in its own SharedPreferences file: plain values, and objects as JSON.
 */
public class BaseRepository {

    private static final ViaLogger logger = ViaLogger.getLogger(BaseRepository.class);
    /**
     * Ignoring unknown properties lets stored JSON carrying fields the target class lacks still be
     * read back.
     */
    private static final ObjectMapper sObjectMapper = new ObjectMapper()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    private final SharedPreferences mPreferences;

    public BaseRepository(Context context, String preferencesName) {
        // Private to the app; two repositories built with the same name share one file.
        mPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }

    protected boolean getBoolean(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    protected void setBoolean(String key, boolean value) {
        // apply reports no result, so a failed disk write is not seen here.
        mPreferences.edit().putBoolean(key, value).apply();
    }

    protected int getInt(String key, int defaultValue) {
        return mPreferences.getInt(key, defaultValue);
    }

    protected void setInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    protected long getLong(String key, long defaultValue) {
        return mPreferences.getLong(key, defaultValue);
    }

    protected void setLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    protected String getString(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    protected void setString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    /**
     * The object saved under the key, or null when there is none or it can't be read back.
     */
    protected <T> T getObject(String key, Class<T> type) {
        // The null default tells an absent key apart from a stored value.
        String json = mPreferences.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            // When the stored JSON doesn't match the type, null is returned and the stored entry
            // stays in place.
            return sObjectMapper.readValue(json, type);
        } catch (IOException e) {
            logger.error("can't read " + key + " as " + type.getSimpleName(), e);
            return null;
        }
    }

    /**
     * Saves the object as JSON; null removes the key.
     */
    protected void saveObject(String key, Object value) {
        if (value == null) {
            // getObject then returns null, just as for a key that was never saved.
            remove(key);
            return;
        }
        try {
            // If serialization fails, nothing is written and any earlier value under the key
            // stays.
            mPreferences.edit().putString(key, sObjectMapper.writeValueAsString(value)).apply();
        } catch (IOException e) {
            logger.error("can't save " + key, e);
        }
    }

    protected void remove(String key) {
        mPreferences.edit().remove(key).apply();
    }

    /**
     * Forgets everything this repository saved.
     */
    public void drop() {
        // Clears only this repository's preferences file.
        mPreferences.edit().clear().apply();
    }
}
