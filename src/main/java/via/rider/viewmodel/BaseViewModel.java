package via.rider.viewmodel;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Observable;
import androidx.databinding.PropertyChangeRegistry;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kotlin.jvm.functions.Function1;
import lib.viewmodel.ViewModelInterface;
import mvvm.core.StateFunctions;
import alert.dialog.payload.AlertDialogPayload;
import mvvm.core.ViewAction;
import via.rider.app.fragment.QueuedDialog;
import via.rider.ViaRiderApplication;
import via.rider.app.provider.AppRepositories;
import via.rider.bus.EventBus;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.infra.utils.LocaleUtils;
import via.rider.repository.CredentialsRepository;
import via.rider.statemachine.events.AuthErrorEvent;
import via.rider.util.ContextHelper;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Supplier;
import via.statemachine.Event;
import via.statemachine.State;
import via.statemachine.StateMachine;
import via.statemachine.interfaces.SpecificStateChangeListener;

/**
 * Base of the map screen's view models. Bound to the trip state machine
 * ({@link StateMachine#bindViewModel}), it follows every state change (current and previous state),
 * dispatches events to the machine, sends view actions to its activity and reads values from the
 * current state ({@code ifStateReturnOrElse} and the like: the mapped value when the machine is in
 * one of the given states, the fallback otherwise).
 *
 * @param <S> the kind of state the view model is mostly about
 */
public abstract class BaseViewModel<S> extends AndroidViewModel implements ViewModelInterface, SpecificStateChangeListener, Observable {

    private final PropertyChangeRegistry propertyChangeCallbacks = new PropertyChangeRegistry();

    @Override
    public void addOnPropertyChangedCallback(Observable.OnPropertyChangedCallback callback) {
        propertyChangeCallbacks.add(callback);
    }

    @Override
    public void removeOnPropertyChangedCallback(Observable.OnPropertyChangedCallback callback) {
        propertyChangeCallbacks.remove(callback);
    }

    /**
     * Tells the views bound to this view model that all of its properties may have changed.
     */
    public void notifyChange() {
        propertyChangeCallbacks.notifyCallbacks(this, 0, null);
    }

    private final ViaLogger logger = ViaLogger.getLogger(getClass());
    private final MutableLiveData<ViewAction> viewActionLiveData = new MutableLiveData<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private StateMachine stateMachine;
    private State currentState;
    private State previousState;
    private boolean cleared;

    public BaseViewModel(@NonNull Application application) {
        super(application);
    }

    // ---------------------------------------------------------------------------------------------
    // state machine

    @Override
    public void onBindToStateMachine(StateMachine stateMachine) {
        this.stateMachine = stateMachine;
        this.currentState = stateMachine.getState();
        this.previousState = stateMachine.getPreviousState();
    }

    /** The kind of state this view model is about: its type argument (State for those about every state). */
    @Override
    public Class<?> getSpecificStateType() {
        java.lang.reflect.Type type = ((java.lang.reflect.ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        if (type instanceof java.lang.reflect.ParameterizedType) {
            type = ((java.lang.reflect.ParameterizedType) type).getRawType();
        }
        return type instanceof Class ? (Class<?>) type : State.class;
    }

    /** Records the new and previous state; subclasses react to the change and call this first. */
    @Override
    public void onStateChanged(State newState, State previousState, StateChangeType stateChangeType) {
        this.currentState = newState;
        this.previousState = previousState;
    }

    public StateMachine getStateMachine() {
        return stateMachine;
    }

    @Override
    public State getCurrentState() {
        // The machine's state: a view model about some states only is not told of the others.
        if (stateMachine != null) {
            return stateMachine.getState();
        }
        return currentState;
    }

    /** The current state while it is the kind of state this view model is about (its type argument); null otherwise. */
    @SuppressWarnings("unchecked")
    public S getState() {
        State state = getCurrentState();
        return getSpecificStateType().isInstance(state) ? (S) state : null;
    }

    @Override
    public State getPreviousState() {
        if (previousState == null && stateMachine != null) {
            return stateMachine.getPreviousState();
        }
        return previousState;
    }

    /** Bound to a state machine and not cleared yet. */
    public boolean isActive() {
        return stateMachine != null && !cleared;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        cleared = true;
        mainHandler.removeCallbacksAndMessages(null);
    }

    // ---------------------------------------------------------------------------------------------
    // services

    protected ViaLogger getLogger() {
        return logger;
    }

    public EventBus getEventBus() {
        return ViaRiderApplication.getInstance().getEventBus();
    }

    public AppRepositories getRepositoriesContainer() {
        return AppRepositories.getInstance();
    }

    // ---------------------------------------------------------------------------------------------
    // the rider and the client

    /** The signed-in rider's credentials, or null when signed out. */
    @Nullable
    public AuthCredentials getCredentials() {
        return new CredentialsRepository(getApplication()).getCredentials().orElse(null);
    }

    /** The signed-in rider's id, or null when signed out. */
    @Nullable
    public Long getUserId() {
        AuthCredentials credentials = getCredentials();
        return credentials != null ? credentials.getId() : null;
    }

    /** The client details (app, device, version) sent with each request. */
    public ClientInfo getClientInfo() {
        return new ContextHelper(getApplication()).getClientInfo();
    }

    public String getLocale() {
        return LocaleUtils.getLocale(getApplication());
    }

    /** Receives the rider's credentials. */
    public interface CredentialsAction {
        void run(AuthCredentials credentials);
    }

    /**
     * Runs the action with the signed-in rider's credentials; without credentials the machine gets
     * an AuthErrorEvent instead (the rider must sign in again).
     */
    public void withCredentials(CredentialsAction action) {
        AuthCredentials credentials = getCredentials();
        if (credentials == null) {
            logger.warning("No credentials, the request is not sent");
            sendEvent(AuthErrorEvent.class);
            return;
        }
        action.run(credentials);
    }

    // ---------------------------------------------------------------------------------------------
    // events

    public void sendEvent(Class<? extends Event> eventClass) {
        sendEvent(eventClass, null);
    }

    /** Dispatches the event with the payload to the bound state machine (dropped when unbound). */
    public void sendEvent(Class<? extends Event> eventClass, Object payload) {
        if (stateMachine == null) {
            logger.warning("No state machine bound, dropping " + eventClass.getSimpleName());
            return;
        }
        stateMachine.dispatch(new Event.Builder(eventClass).setPayload(payload));
    }

    // ---------------------------------------------------------------------------------------------
    // view actions

    @Override
    public LiveData<ViewAction> getViewActionLiveData() {
        return viewActionLiveData;
    }
    /**
     * Asks the map to show a state's dialog (SHOW_ALERT_DIALOG_ACTION): the payload's message, or the fallback when it has
     * none; its positive button (OK when it names none), and its negative one when it names one and a listener is given.
     */
    protected void showAlertDialog(@Nullable AlertDialogPayload alert, @Nullable String fallbackMessage,
                                   @NonNull DialogInterface.OnClickListener positive, @Nullable DialogInterface.OnClickListener negative) {
        Application context = getApplication();
        String message = alert == null ? fallbackMessage : alert.getMessage() != null ? alert.getMessage()
                : alert.getMessageResId() != 0 ? context.getString(alert.getMessageResId()) : fallbackMessage;
        QueuedDialog.Builder builder = QueuedDialog.builder().setMessage(message).setCancelable(alert != null && alert.isCancelable())
                .setPositiveButtonText(context.getString(alert != null && alert.getPositiveButtonResId() != 0
                        ? alert.getPositiveButtonResId() : hannover.rider.R.string.ok))
                .setPositiveClickListener(positive);
        if (negative != null && alert != null && alert.getNegativeButtonResId() != 0) {
            builder.setNegativeButtonText(context.getString(alert.getNegativeButtonResId())).setNegativeClickListener(negative);
        }
        postViewAction(new ViewAction<>("SHOW_ALERT_DIALOG_ACTION", builder.build()));
    }


    /**
     * Sends the action to the observing activity, in order: on the main thread at once, from
     * other threads through the main looper.
     */
    public void postViewAction(ViewAction action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            viewActionLiveData.setValue(action);
        } else {
            mainHandler.post(() -> viewActionLiveData.setValue(action));
        }
    }

    // ---------------------------------------------------------------------------------------------
    // activity results

    /** Request codes whose activity results this view model wants (see {@link #onActivityResult}). */
    public List<Integer> getRequestCodes() {
        return Collections.emptyList();
    }

    /** Handles an activity result of one of {@link #getRequestCodes()}; true when consumed. */
    public boolean onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        return false;
    }

    // ---------------------------------------------------------------------------------------------
    // reading the current state

    public boolean isInState(Class<?> stateClass) {
        return stateClass.isInstance(getCurrentState());
    }

    public boolean isPreviousState(Class<?> stateClass) {
        return stateClass.isInstance(getPreviousState());
    }

    public boolean isStateInstanceOf(Class<?>... stateClasses) {
        return ObjectUtils.isInstanceOfAny(getCurrentState(), stateClasses);
    }

    private boolean isStateOfAny(Collection<? extends Class<?>> stateClasses) {
        State state = getCurrentState();
        if (state == null || stateClasses == null) {
            return false;
        }
        for (Class<?> stateClass : stateClasses) {
            if (stateClass.isInstance(state)) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private <T> T castCurrentState() {
        return (T) getCurrentState();
    }

    public <T, R> R ifStateReturnOrElse(Class<T> stateClass, ViewModelInterface.StateMapper<? super T, ? extends R> mapper, R orElse) {
        return isInState(stateClass) ? mapper.map(castCurrentState()) : orElse;
    }

    /**
     * The mapped current state while it is a stateClass; orElse otherwise (the mapper form of
     * {@link #ifStateReturnOrElse}).
     */
    public <T, R> R resolveIfState(Class<T> stateClass, ViewModelInterface.StateMapper<? super T, ? extends R> mapper, R orElse) {
        return ifStateReturnOrElse(stateClass, mapper, orElse);
    }

    /**
     * The mapped current state while it is one of stateClasses; orElse otherwise.
     */
    public <T, R> R resolveIfAnyState(Collection<? extends Class<?>> stateClasses, ViewModelInterface.StateMapper<? super T, ? extends R> mapper, R orElse) {
        return isStateOfAny(stateClasses) ? mapper.map(castCurrentState()) : orElse;
    }

    public <I, R> R ifInterfaceReturnOrElse(Class<I> interfaceClass, ViewModelInterface.StateInterfaceMapper<? super I, ? extends R> mapper, R orElse) {
        return isInState(interfaceClass) ? mapper.map(castCurrentState()) : orElse;
    }

    public <T, R> R ifStateOfAnyReturnOrElse(Collection<? extends Class<?>> stateClasses, Function1<? super T, ? extends R> mapper, R orElse) {
        return isStateOfAny(stateClasses) ? mapper.invoke(castCurrentState()) : orElse;
    }

    public <T, R> R ifStateOfAnyReturnOrElse(Collection<? extends Class<?>> stateClasses, ViewModelInterface.StateMapper<? super T, ? extends R> mapper, R orElse) {
        return isStateOfAny(stateClasses) ? mapper.map(castCurrentState()) : orElse;
    }

    public <T, R> R ifStateOfAnyReturnOrElse(Collection<? extends Class<?>> stateClasses, StateFunctions.StateFunction<? super T, ? extends R> function, R orElse) {
        return isStateOfAny(stateClasses) ? function.apply(castCurrentState()) : orElse;
    }

    public <T, R> R ifStateOfAnyAndIsNotReturnOrElse(Collection<? extends Class<?>> stateClasses, Collection<? extends Class<?>> excludedStateClasses,
                                                     Function1<? super T, ? extends R> mapper, R orElse) {
        return isStateOfAny(stateClasses) && !isStateOfAny(excludedStateClasses) ? mapper.invoke(castCurrentState()) : orElse;
    }

    public <T, R> R ifStateOfAnyAndIsNotReturnOrElse(Collection<? extends Class<?>> stateClasses, Collection<? extends Class<?>> excludedStateClasses,
                                                     ViewModelInterface.StateMapper<? super T, ? extends R> mapper, R orElse) {
        return isStateOfAny(stateClasses) && !isStateOfAny(excludedStateClasses) ? mapper.map(castCurrentState()) : orElse;
    }

    public <T, R> R ifStateIsAndIsNotOfReturnOrElse(Class<T> stateClass, Collection<? extends Class<?>> excludedStateClasses,
                                                    Function1<? super T, ? extends R> mapper, R orElse) {
        return isInState(stateClass) && !isStateOfAny(excludedStateClasses) ? mapper.invoke(castCurrentState()) : orElse;
    }

    public <T, R> R ifStateIsAndIsNotOfReturnOrElse(Class<T> stateClass, Collection<? extends Class<?>> excludedStateClasses,
                                                    ViewModelInterface.StateMapper<? super T, ? extends R> mapper, R orElse) {
        return isInState(stateClass) && !isStateOfAny(excludedStateClasses) ? mapper.map(castCurrentState()) : orElse;
    }

    /** The supplier's value, or the fallback when the value is null or cannot be read. */
    @NonNull
    public <T> T resolveOrElseNonNull(Supplier<T> supplier, @NonNull T orElse) {
        T value = ObjectUtils.resolveOrElse(supplier, orElse);
        return value != null ? value : orElse;
    }
}
