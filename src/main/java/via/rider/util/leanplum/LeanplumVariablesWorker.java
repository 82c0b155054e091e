package via.rider.util.leanplum;

import com.leanplum.Leanplum;
import com.leanplum.callbacks.VariablesChangedCallback;

import java.util.HashMap;
import java.util.Map;

import via.rider.ViaRiderApplication;
import via.rider.eventbus.event.LeanplumVariablesLoadedEvent;
import via.rider.infra.logging.ViaLogger;
import via.rider.repository.ABTestingRepository;

/**
 * Fetches the Leanplum variables, keeps their values in ABTestingRepository and posts
 * LeanplumVariablesLoadedEvent each time they arrive. Start up waits on it through isLoaded and
 * the time of the last request.
 */
public class LeanplumVariablesWorker {

    private static final ViaLogger logger = ViaLogger.getLogger(LeanplumVariablesWorker.class);

    private static LeanplumVariablesWorker instance;

    private volatile boolean loaded = false;
    private volatile long requestTimestamp = 0;
    private boolean started = false;

    private final VariablesChangedCallback variablesChangedCallback = new VariablesChangedCallback() {
        @Override
        public void variablesChanged() {
            onVariablesLoaded();
        }
    };

    private LeanplumVariablesWorker() {
    }

    public static synchronized LeanplumVariablesWorker getInstance() {
        if (instance == null) {
            instance = new LeanplumVariablesWorker();
        }
        return instance;
    }

    /**
     * Listens for variables from now on; the first answer comes once Leanplum has started.
     */
    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        requestTimestamp = System.currentTimeMillis();
        Leanplum.addVariablesChangedHandler(variablesChangedCallback);
    }

    /**
     * Asks Leanplum for fresh variables; isLoaded is false until they arrive.
     */
    public void fetchVariables() {
        loaded = false;
        requestTimestamp = System.currentTimeMillis();
        Leanplum.forceContentUpdate(variablesChangedCallback);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * When variables were last asked for, in milliseconds since the epoch; 0 before any request.
     */
    public long getRequestTimestamp() {
        return requestTimestamp;
    }

    private void onVariablesLoaded() {
        Map<String, Object> values = new HashMap<>();
        Object variables = Leanplum.objectForKeyPath();
        if (variables instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) variables).entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    values.put(String.valueOf(entry.getKey()), entry.getValue());
                }
            }
        }
        new ABTestingRepository(ViaRiderApplication.getInstance()).save(values);
        loaded = true;
        logger.debug("Leanplum variables loaded: " + values.size());
        ViaRiderApplication.getInstance().getEventBus().post(new LeanplumVariablesLoadedEvent());
    }
}
