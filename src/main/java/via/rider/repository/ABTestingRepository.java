package via.rider.repository;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import via.rider.infra.repository.BaseRepository;

/**
 * A/B test variables as the last Leanplum answer gave them (LeanplumVariablesWorker saves them),
 * kept as text by name. Each getter falls back to the caller's default when a variable is missing
 * or does not read as the asked type.
 */
public class ABTestingRepository extends BaseRepository {

    private static final String AB_TESTING_PREFS = "via.rider.repository.ABTestingRepository.AB_TESTING_PREFS";
    private static final String KEY_AB_VALUES = "via.rider.repository.ABTestingRepository.AB_VALUES";

    public ABTestingRepository(Context context) {
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context, AB_TESTING_PREFS);
    }

    public void save(@NonNull Map<String, Object> values) {
        HashMap<String, String> textValues = new HashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            if (entry.getValue() != null) {
                textValues.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        saveObject(KEY_AB_VALUES, textValues);
    }

    /**
     * All variables by name; empty before the first answer.
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public Map<String, String> getAbValuesMap() {
        Map<String, String> values = getObject(KEY_AB_VALUES, HashMap.class);
        return values != null ? values : new HashMap<>();
    }

    @Nullable
    public String getABStringVariable(String name) {
        return getAbValuesMap().get(name);
    }

    public Integer getABIntegerVariable(String name, int defaultValue) {
        String value = getABStringVariable(name);
        if (value == null) {
            return defaultValue;
        }
        try {
            return (int) Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean isABBooleanEnabled(String name, boolean defaultValue) {
        String value = getABStringVariable(name);
        if ("true".equalsIgnoreCase(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value)) {
            return false;
        }
        return defaultValue;
    }
}
