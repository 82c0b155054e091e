package via.rider.managers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import via.rider.callbacks.BooleanResultCallback;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.rider.PlusOneType;
import via.rider.frontend.entity.rider.PlusOneTypesInfo;
import via.rider.frontend.request.GetPassengersTypesRequest;
import via.rider.frontend.response.GetPassengersTypesResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.repository.CredentialsRepository;
import via.rider.util.ContextHelper;

/**
 * The extra passengers and items (plus-one types) of the ride being booked: the types the server
 * offers by default, the selection being edited in the extra-passengers step (config), the one it
 * replaces (pending) and the committed selection sent with the booking.
 */
public class PlusOneManager {

    private static PlusOneManager instance;

    /** The types the server offers; none until they are fetched. */
    private PlusOneTypesInfo defaultResponse = new PlusOneTypesInfo(new ArrayList<>(), new ArrayList<>());
    private PlusOneTypesInfo configResponse;
    private PlusOneTypesInfo pendingResponse;
    private PlusOneTypesInfo selectedPlusOneTypes;

    private PlusOneManager() {
    }

    public static synchronized PlusOneManager getInstance() {
        if (instance == null) {
            instance = new PlusOneManager();
        }
        return instance;
    }

    public static PlusOneManager getInstance(@NonNull Context context) {
        return getInstance();
    }

    /**
     * Sum of the counts of the given types.
     */
    public static int countTypes(@Nullable List<PlusOneType> plusOneTypes) {
        int count = 0;
        if (plusOneTypes != null) {
            for (PlusOneType plusOneType : plusOneTypes) {
                if (plusOneType != null) {
                    count += plusOneType.getCount();
                }
            }
        }
        return count;
    }

    /**
     * Asks the server which passenger and item types it offers; they become the defaults.
     */
    public void fetchPlusOneTypes(@NonNull Context context, @Nullable ResponseListener<GetPassengersTypesResponse> responseListener,
                                  @Nullable ErrorListener errorListener) {
        AuthCredentials credentials = new CredentialsRepository(context).getCredentials().orElse(null);
        long timeZoneOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000L;
        new GetPassengersTypesRequest(credentials, timeZoneOffset, new ContextHelper(context).getClientInfo(),
                response -> {
                    synchronized (PlusOneManager.this) {
                        defaultResponse = new PlusOneTypesInfo(response.getPlusOneTypePassengers(), response.getPlusOneTypeItems());
                    }
                    if (responseListener != null) {
                        responseListener.onResponse(response);
                    }
                },
                error -> {
                    if (errorListener != null) {
                        errorListener.onErrorResponse(error);
                    }
                }).send();
    }

    /**
     * Like the three-argument form; loadingListener hears true as the request goes out, so the
     * caller can show that the types are loading in the background.
     */
    public void fetchPlusOneTypes(@NonNull Context context, @Nullable ResponseListener<GetPassengersTypesResponse> responseListener,
                                  @Nullable ErrorListener errorListener, @Nullable BooleanResultCallback loadingListener) {
        fetchPlusOneTypes(context, responseListener, errorListener);
        if (loadingListener != null) {
            loadingListener.onResult(true);
        }
    }

    /**
     * Sets the selection being edited and the one it replaces; (null, null) ends the editing and
     * drops the committed selection too, as when the ride is cancelled.
     */
    public synchronized void setPlusOneState(@Nullable PlusOneTypesInfo config, @Nullable PlusOneTypesInfo pending) {
        configResponse = config;
        pendingResponse = pending;
        if (config == null && pending == null) {
            selectedPlusOneTypes = null;
        }
    }

    @Nullable
    public synchronized PlusOneTypesInfo getDefaultResponse() {
        return defaultResponse;
    }

    @Nullable
    public synchronized PlusOneTypesInfo getConfigResponse() {
        return configResponse;
    }

    @Nullable
    public synchronized PlusOneTypesInfo getPendingResponse() {
        return pendingResponse;
    }

    public synchronized void setPendingResponse(@Nullable PlusOneTypesInfo pendingResponse) {
        this.pendingResponse = pendingResponse;
    }

    /**
     * Commits a selection of passenger and item types.
     */
    public synchronized void setPlusOneTypes(@Nullable List<PlusOneType> passengers, @Nullable List<PlusOneType> items) {
        selectedPlusOneTypes = new PlusOneTypesInfo(passengers, items);
    }

    @Nullable
    public synchronized PlusOneTypesInfo getSelectedPlusOneTypes() {
        return selectedPlusOneTypes;
    }

    /**
     * The committed types with a count, passengers first, for the booking requests; empty when
     * nothing was selected.
     */
    @NonNull
    public synchronized List<PlusOneType> getPlusOneTypes() {
        List<PlusOneType> plusOneTypes = new ArrayList<>();
        if (selectedPlusOneTypes != null) {
            addCounted(plusOneTypes, selectedPlusOneTypes.getPlusOneTypesPassengers());
            addCounted(plusOneTypes, selectedPlusOneTypes.getPlusOneTypesItems());
        }
        return plusOneTypes;
    }

    /**
     * The passenger count that matches a selection: the selected passengers when any are
     * selected, otherwise the count as it was.
     */
    public int adjustPassengersCount(int passengersCount, @Nullable PlusOneTypesInfo selection) {
        int selectedPassengers = selection != null ? countTypes(selection.getPlusOneTypesPassengers()) : 0;
        return selectedPassengers > 0 ? selectedPassengers : passengersCount;
    }

    private static void addCounted(List<PlusOneType> target, @Nullable List<PlusOneType> source) {
        if (source != null) {
            for (PlusOneType plusOneType : source) {
                if (plusOneType != null && plusOneType.getCount() > 0) {
                    target.add(plusOneType);
                }
            }
        }
    }
}
