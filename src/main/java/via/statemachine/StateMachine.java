package via.statemachine;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import common.lifecycle.LifecycleHandler;
import lib.viewmodel.ViewModelInterface;
import mvvm.core.ViewAction;
import via.statemachine.analytics.AnalyticsDispatcher;
import via.statemachine.analytics.AnalyticsReporter;
import via.statemachine.annotations.AutoEventHandler;
import via.statemachine.exceptions.IllegalEventInStateException;
import via.statemachine.exceptions.ReflectionException;
import via.statemachine.exceptions.StateMachineException;
import via.statemachine.interfaces.IEventAnalyticsHandler;
import via.statemachine.interfaces.IEventHandler;
import via.statemachine.interfaces.IPayloadWithDisposableProperties;
import via.statemachine.interfaces.IStateAnalyticsHandler;
import via.statemachine.interfaces.SpecificStateChangeListener;
import via.statemachine.interfaces.StateChangeListener;
import via.statemachine.logging.ILogger;

/**
 * The state machine the booking flow runs on.
 * <p>
 * It holds the current state and a history of the states before it. An event is dispatched with
 * its payload ({@link #dispatch(Event.Builder)}): the payload is checked against the event's
 * payload class, the event goes to the {@link IEventHandler} registered for it (see
 * {@link AutoEventHandler}) if the current state allows it (the event's supported and excluded
 * states, or the handler's {@link StateEventPair}s), and the machine moves to the state the handler
 * returns. States are built through {@link #buildState(State.Builder)}, which validates their
 * payloads. After a move the state-change listeners and bound view models are told, analytics are
 * reported, the new payload's one-shot parts are disposed, and events that lifecycle handlers ask
 * for on exit and entry are dispatched.
 * <p>
 * Everything runs on the main thread: dispatches from other threads are posted to it, and events
 * dispatched while an event is being handled are queued and handled after it, in order.
 * Non-fatal {@link StateMachineException}s (e.g. an event that does not fit the current state) are
 * logged and the event is dropped; other exceptions of handlers are rethrown.
 */
public class StateMachine {

    private static final String TAG = "StateMachine";
    private static final int MAX_HISTORY_SIZE = 100;

    private final Class<? extends State> mInitialStateClass;
    private final Object mInitialPayload;

    private State mCurrentState;
    /**
     * Oldest first; the last entry is the previous state.
     */
    private final LinkedList<State> mHistory = new LinkedList<>();
    private final Map<String, State> mSavedStates = new HashMap<>();
    private final Set<Class<? extends State>> mTransientStates = new HashSet<>();

    private final List<IEventHandler> mEventHandlers = new ArrayList<>();
    private final Map<Class<? extends Event>, List<IEventHandler>> mHandlersByEvent = new HashMap<>();
    private final Map<String, Method> mHandlerMethods = new HashMap<>();

    private final List<StateChangeListener> mStateChangeListeners = new CopyOnWriteArrayList<>();
    private final List<SpecificStateChangeListener> mSpecificStateChangeListeners = new CopyOnWriteArrayList<>();
    private final List<LifecycleHandler> mLifecycleHandlers = new CopyOnWriteArrayList<>();
    // each binding's LiveData: a view model bound twice (two views reading it) refreshes both
    private final Map<ViewModelInterface, List<MutableLiveData<?>>> mBoundViewModels = new LinkedHashMap<>();

    private final AnalyticsDispatcher mAnalytics = new AnalyticsDispatcher();
    private ILogger mLogger;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ArrayDeque<Event.Builder> mPendingEvents = new ArrayDeque<>();
    private boolean mDispatching;

    public StateMachine(Class<? extends State> initialStateClass) {
        this(initialStateClass, null);
    }

    /**
     * @param initialStateClass the state the machine starts in, and returns to on {@link #reset()}
     * @param initialPayload    its payload, or null
     */
    public StateMachine(Class<? extends State> initialStateClass, Object initialPayload) {
        mInitialStateClass = initialStateClass;
        mInitialPayload = initialPayload;
        mCurrentState = buildInitialState();
    }

    // ---------------------------------------------------------------------------------------------
    // configuration

    /**
     * Registers event handlers. Each takes the events its {@link AutoEventHandler} annotation
     * lists; where several list the same event, the one registered first is asked first.
     */
    public void registerEventHandler(IEventHandler... handlers) {
        for (IEventHandler handler : handlers) {
            AutoEventHandler annotation = findAutoEventHandler(handler.getClass());
            if (annotation == null) {
                throw new ReflectionException(handler.getClass().getName() + " has no @AutoEventHandler", null, true);
            }
            mEventHandlers.add(handler);
            for (Class<? extends Event> eventClass : annotation.events()) {
                List<IEventHandler> eventHandlers = mHandlersByEvent.get(eventClass);
                if (eventHandlers == null) {
                    eventHandlers = new ArrayList<>();
                    mHandlersByEvent.put(eventClass, eventHandlers);
                }
                eventHandlers.add(handler);
            }
        }
    }

    /**
     * Marks states as transient: passing steps that are not kept in the history.
     */
    @SafeVarargs
    public final void addTransientStates(Class<? extends State>... stateClasses) {
        Collections.addAll(mTransientStates, stateClasses);
    }

    public boolean isTransientState(Class<? extends State> stateClass) {
        return mTransientStates.contains(stateClass);
    }

    public void setLogger(ILogger logger) {
        mLogger = logger;
    }

    public void setEventAnalyticsHandler(IEventAnalyticsHandler eventAnalyticsHandler) {
        mAnalytics.setEventAnalyticsHandler(eventAnalyticsHandler);
    }

    public void setStateAnalyticsHandler(IStateAnalyticsHandler stateAnalyticsHandler) {
        mAnalytics.setStateAnalyticsHandler(stateAnalyticsHandler);
    }

    public void setAnalyticsReporter(AnalyticsReporter analyticsReporter) {
        mAnalytics.setReporter(analyticsReporter);
    }

    // ---------------------------------------------------------------------------------------------
    // listeners and view models

    /**
     * Tells the listener about every state change from now on.
     */
    public void subscribe(StateChangeListener listener) {
        if (!mStateChangeListeners.contains(listener)) {
            mStateChangeListeners.add(listener);
        }
    }

    public void unsubscribe(StateChangeListener listener) {
        mStateChangeListeners.remove(listener);
    }

    /**
     * Gets (or creates) the activity's view model of the class and binds it to this machine: it
     * gets the machine ({@link ViewModelInterface#onBindToStateMachine}), state changes if it is a
     * {@link SpecificStateChangeListener}, and its enter/exit events are dispatched if it is a
     * {@link LifecycleHandler}. Its view actions go to viewActionObserver while the activity is
     * alive. The returned LiveData holds the view model and is set again on every state change of its kind, so
     * bindings that read it are refreshed. The binding ends when the activity is destroyed.
     */
    @SuppressWarnings("unchecked")
    public <T extends ViewModelInterface> MutableLiveData<T> bindViewModel(FragmentActivity activity, Class<T> viewModelClass,
                                                                           Observer<ViewAction> viewActionObserver) {
        if (!ViewModel.class.isAssignableFrom(viewModelClass)) {
            throw new IllegalArgumentException(viewModelClass.getName() + " is not an androidx ViewModel");
        }
        final T viewModel = (T) new ViewModelProvider(activity).get((Class<? extends ViewModel>) (Class<?>) viewModelClass);
        viewModel.onBindToStateMachine(this);

        final MutableLiveData<T> liveData = new MutableLiveData<>(viewModel);
        mBoundViewModels.computeIfAbsent(viewModel, bound -> new ArrayList<>()).add(liveData);
        if (viewModel instanceof SpecificStateChangeListener && !mSpecificStateChangeListeners.contains(viewModel)) {
            mSpecificStateChangeListeners.add((SpecificStateChangeListener) viewModel);
        }
        if (viewModel instanceof LifecycleHandler && !mLifecycleHandlers.contains(viewModel)) {
            mLifecycleHandlers.add((LifecycleHandler) viewModel);
        }
        LiveData<? extends ViewAction> viewActions = viewModel.getViewActionLiveData();
        if (viewActions != null && viewActionObserver != null) {
            viewActions.observe(activity, viewActionObserver);
        }
        activity.getLifecycle().addObserver((LifecycleEventObserver) (source, lifecycleEvent) -> {
            List<MutableLiveData<?>> bindings = mBoundViewModels.get(viewModel);
            if (lifecycleEvent == Lifecycle.Event.ON_DESTROY && bindings != null && bindings.remove(liveData) && bindings.isEmpty()) {
                mBoundViewModels.remove(viewModel);
                mSpecificStateChangeListeners.remove(viewModel);
                mLifecycleHandlers.remove(viewModel);
            }
        });
        return liveData;
    }

    /**
     * Sets the view model's bound LiveData again, so bindings that read it are refreshed outside a
     * state change. Does nothing for a view model that is not bound. Main thread only.
     */
    @SuppressWarnings("unchecked")
    public void refreshViewModel(ViewModelInterface viewModel) {
        for (MutableLiveData<?> liveData : new ArrayList<>(mBoundViewModels.getOrDefault(viewModel, new ArrayList<>()))) {
            ((MutableLiveData<Object>) liveData).setValue(liveData.getValue());
        }
    }

    // ---------------------------------------------------------------------------------------------
    // states and history

    public State getState() {
        return mCurrentState;
    }

    /**
     * The state before the current one, or null.
     */
    public State getPreviousState() {
        return mHistory.isEmpty() ? null : mHistory.getLast();
    }

    /**
     * Whether the current state is an instance of any of the classes.
     */
    public boolean isStateInstanceOf(Class<?>... classes) {
        return isInstanceOfAny(mCurrentState, classes);
    }

    public boolean isPreviousStateInstanceOf(Class<?>... classes) {
        return isInstanceOfAny(getPreviousState(), classes);
    }

    /**
     * The latest state of exactly this class in the history, or null.
     */
    public State getStateInHistoryByClassType(Class<? extends State> stateClass) {
        Iterator<State> iterator = mHistory.descendingIterator();
        while (iterator.hasNext()) {
            State state = iterator.next();
            if (state.getClass().equals(stateClass)) {
                return state;
            }
        }
        return null;
    }

    /**
     * Drops every state of exactly this class from the history.
     */
    public void removeStateFromHistoryByClassType(Class<? extends State> stateClass) {
        Iterator<State> iterator = mHistory.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getClass().equals(stateClass)) {
                iterator.remove();
            }
        }
    }

    /**
     * Keeps a state under a key, to be taken back later with {@link #popSavedPreviousStateByKey}.
     */
    public void savePreviousState(String key, State state) {
        mSavedStates.put(key, state);
    }

    /**
     * Takes back (and forgets) the state kept under the key, or null.
     */
    public State popSavedPreviousStateByKey(String key) {
        return mSavedStates.remove(key);
    }

    /**
     * Builds the state the builder describes. With reuse asked for, the current state or the
     * latest state of exactly that class in the history is returned (with the builder's payload,
     * if it has one); otherwise, or if there is none, a new state is built and its payload
     * validated.
     *
     * @throws via.statemachine.exceptions.IllegalStatePayloadException if the payload is not valid
     */
    @SuppressWarnings("unchecked")
    public State buildState(State.Builder builder) {
        if (builder.isReuseLastState()) {
            State last = mCurrentState != null && mCurrentState.getClass().equals(builder.getStateClass())
                    ? mCurrentState : getStateInHistoryByClassType(builder.getStateClass());
            if (last != null) {
                if (builder.getPayload() != null) {
                    last.setPayload(builder.getPayload());
                }
                last.setReused(true);
                last.setForceNotifyListeners(builder.isForceNotifyListeners());
                return last;
            }
        }
        return builder.buildNew();
    }

    /**
     * Back to the initial state, with an empty history and no saved states or pending events.
     * Listeners are not told.
     */
    public void reset() {
        mHistory.clear();
        mSavedStates.clear();
        mPendingEvents.clear();
        mCurrentState = buildInitialState();
        log(Log.INFO, "reset to " + mCurrentState.getClass().getSimpleName(), null);
    }

    // ---------------------------------------------------------------------------------------------
    // dispatching

    public void dispatch(Event.Builder eventBuilder) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mMainHandler.post(() -> dispatch(eventBuilder));
            return;
        }
        mPendingEvents.add(eventBuilder);
        if (mDispatching) {
            // handled by the loop below, once the current event is done
            return;
        }
        mDispatching = true;
        try {
            while (!mPendingEvents.isEmpty()) {
                processEvent(mPendingEvents.poll());
            }
        } finally {
            mDispatching = false;
        }
    }

    public void dispatch(Class<? extends Event> eventClass, Object payload) {
        dispatch(new Event.Builder(eventClass).setPayload(payload));
    }

    public void dispatch(Class<? extends Event> eventClass) {
        dispatch(new Event.Builder(eventClass));
    }

    private void processEvent(Event.Builder eventBuilder) {
        Event event = null;
        try {
            event = eventBuilder.build();
            State current = mCurrentState;
            log(Log.DEBUG, "dispatch " + event.getClass().getSimpleName() + " in " + current.getClass().getSimpleName(), null);

            IEventHandler handler = resolveHandler(current, event);
            if (handler == null) {
                log(Log.WARN, "no handler for " + event.getClass().getName(), null);
                return;
            }
            State next = invokeHandler(handler, current, event);
            reportEventAnalytics(current, event);
            if (next == null) {
                log(Log.WARN, handler.getClass().getSimpleName() + " returned no state for " + event.getClass().getSimpleName(), null);
                return;
            }
            moveTo(next);
        } catch (StateMachineException e) {
            if (e.isFatal()) {
                throw e;
            }
            Event failed = event != null ? event : eventBuilder.getTemporaryEventWithTypeForException();
            log(Log.ERROR, "event " + (failed != null ? failed.getClass().getSimpleName() : "?") + " dropped: " + e.getMessage(), e);
        }
    }

    /**
     * The handler for the event in the state. Among the handlers that list the event, one with a
     * {@link StateEventPair} for the state wins (the pair with the most specific state class);
     * otherwise the first one without a pair for the event, provided the event supports the state.
     */
    private IEventHandler resolveHandler(State current, Event event) {
        List<IEventHandler> candidates = mHandlersByEvent.get(event.getClass());
        if (candidates == null || candidates.isEmpty()) {
            return null;
        }
        IEventHandler best = null;
        Class<? extends State> bestStateClass = null;
        IEventHandler withoutPair = null;
        for (IEventHandler candidate : candidates) {
            boolean hasPairForEvent = false;
            for (StateEventPair pair : candidate.getHandledStateEventPairs()) {
                if (!pair.getEventClass().equals(event.getClass())) {
                    continue;
                }
                hasPairForEvent = true;
                if (pair.getStateClass().isInstance(current)
                        && (bestStateClass == null || (bestStateClass.isAssignableFrom(pair.getStateClass()) && !bestStateClass.equals(pair.getStateClass())))) {
                    best = candidate;
                    bestStateClass = pair.getStateClass();
                }
            }
            if (!hasPairForEvent && withoutPair == null) {
                withoutPair = candidate;
            }
        }
        if (best != null) {
            return best;
        }
        IEventHandler handler = withoutPair != null ? withoutPair : candidates.get(0);
        handler.verifyRequiredState(current, event);
        return handler;
    }

    private State invokeHandler(IEventHandler handler, State current, Event event) {
        Method method = findHandlerMethod(handler.getClass(), event.getClass());
        if (method == null) {
            throw new ReflectionException(handler.getClass().getName() + " has no method (State, "
                    + event.getClass().getSimpleName() + ")", null, true);
        }
        if (!method.getParameterTypes()[0].isInstance(current)) {
            throw new IllegalEventInStateException(current, event, handler.getClass().getSimpleName() + "." + method.getName()
                    + " takes " + method.getParameterTypes()[0].getSimpleName());
        }
        try {
            return (State) method.invoke(handler, current, event);
        } catch (IllegalAccessException e) {
            throw new ReflectionException("can't call " + method, e, true);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        }
    }

    /**
     * The handler's public method {@code State m(State, E)} for the event class E: one taking the
     * exact event class, else the one taking its most specific superclass.
     */
    private Method findHandlerMethod(Class<?> handlerClass, Class<? extends Event> eventClass) {
        String key = handlerClass.getName() + "#" + eventClass.getName();
        if (mHandlerMethods.containsKey(key)) {
            return mHandlerMethods.get(key);
        }
        Method best = null;
        for (Method method : handlerClass.getMethods()) {
            if (method.isBridge() || method.isSynthetic()) {
                continue;
            }
            Class<?>[] parameterTypes = method.getParameterTypes();
            if (parameterTypes.length != 2
                    || !State.class.isAssignableFrom(parameterTypes[0])
                    || !State.class.isAssignableFrom(method.getReturnType())
                    || !Event.class.isAssignableFrom(parameterTypes[1])
                    || !parameterTypes[1].isAssignableFrom(eventClass)) {
                continue;
            }
            if (best == null || best.getParameterTypes()[1].isAssignableFrom(parameterTypes[1])) {
                best = method;
            }
        }
        if (best != null) {
            best.setAccessible(true);
        }
        mHandlerMethods.put(key, best);
        return best;
    }

    /**
     * Makes the state current and runs what follows a change. Returning the current state itself
     * changes nothing.
     */
    private void moveTo(State next) {
        State previous = mCurrentState;
        if (next == previous) {
            log(Log.DEBUG, "state unchanged: " + next.getClass().getSimpleName(), null);
            if (next.isForceNotifyListeners()) {
                next.setForceNotifyListeners(false);
                notifyStateChange(next, previous);
            }
            return;
        }
        next.throwIfNotCreatedByBuilder();

        // a reused state comes back out of the history
        Iterator<State> iterator = mHistory.iterator();
        while (iterator.hasNext()) {
            if (iterator.next() == next) {
                iterator.remove();
            }
        }
        // a new state of the same class only renews the payload: it takes the place of the old one
        if (!previous.getClass().equals(next.getClass()) && !isTransientState(previous.getClass())) {
            mHistory.addLast(previous);
            while (mHistory.size() > MAX_HISTORY_SIZE) {
                mHistory.removeFirst();
            }
        }
        mCurrentState = next;
        log(Log.INFO, "state " + previous.getClass().getSimpleName() + " -> " + next.toString(), null);

        notifyStateChange(next, previous);
        reportStateAnalytics(previous, next);

        Object payload = next.getPayload();
        if (payload instanceof IPayloadWithDisposableProperties) {
            ((IPayloadWithDisposableProperties) payload).dispose();
        }

        for (LifecycleHandler lifecycleHandler : mLifecycleHandlers) {
            Class<? extends Event> exitEvent = lifecycleHandler.getEventOnExit(previous);
            if (exitEvent != null) {
                mPendingEvents.add(new Event.Builder(exitEvent).setPayload(lifecycleHandler.getPayloadOnExit(previous, exitEvent)));
            }
            Class<? extends Event> enterEvent = lifecycleHandler.getEventOnEnter(next);
            if (enterEvent != null) {
                mPendingEvents.add(new Event.Builder(enterEvent).setPayload(lifecycleHandler.getPayloadOnEnter(next, enterEvent)));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void notifyStateChange(State newState, State previousState) {
        boolean sameClass = previousState != null && previousState.getClass().equals(newState.getClass());
        for (SpecificStateChangeListener listener : mSpecificStateChangeListeners) {
            Class<?> type = listener.getSpecificStateType() != null ? listener.getSpecificStateType() : State.class;
            SpecificStateChangeListener.StateChangeType changeType;
            if (type.isInstance(newState)) {
                changeType = sameClass ? SpecificStateChangeListener.StateChangeType.PAYLOAD_CHANGED
                        : SpecificStateChangeListener.StateChangeType.STATE_ENTERED;
            } else if (type.isInstance(previousState)) {
                changeType = SpecificStateChangeListener.StateChangeType.STATE_EXITED;
            } else {
                continue;
            }
            listener.onStateChanged(newState, previousState, changeType);
        }
        // A bound view model is set again only when the change concerns its kind of state (entered, changed or left).
        for (Map.Entry<ViewModelInterface, List<MutableLiveData<?>>> bound : new ArrayList<>(mBoundViewModels.entrySet())) {
            Class<?> type = bound.getKey() instanceof SpecificStateChangeListener
                    && ((SpecificStateChangeListener) bound.getKey()).getSpecificStateType() != null
                    ? ((SpecificStateChangeListener) bound.getKey()).getSpecificStateType() : State.class;
            if (type.isInstance(newState) || type.isInstance(previousState)) {
                for (MutableLiveData<?> liveData : new ArrayList<>(bound.getValue())) {
                    ((MutableLiveData<Object>) liveData).setValue(liveData.getValue());
                }
            }
        }
        for (StateChangeListener listener : mStateChangeListeners) {
            listener.onStateChanged(newState, previousState);
        }
    }

    private void reportEventAnalytics(State state, Event event) {
        try {
            mAnalytics.onEvent(state, event);
        } catch (RuntimeException e) {
            log(Log.ERROR, "analytics of " + event.getClass().getSimpleName() + " failed", e);
        }
    }

    private void reportStateAnalytics(State previous, State next) {
        try {
            mAnalytics.onStateEntered(previous, next);
        } catch (RuntimeException e) {
            log(Log.ERROR, "analytics of " + next.getClass().getSimpleName() + " failed", e);
        }
    }

    // ---------------------------------------------------------------------------------------------

    private State buildInitialState() {
        return new State.Builder(mInitialStateClass).setPayload(mInitialPayload).buildNew();
    }

    private static AutoEventHandler findAutoEventHandler(Class<?> handlerClass) {
        for (Class<?> c = handlerClass; c != null; c = c.getSuperclass()) {
            AutoEventHandler annotation = c.getAnnotation(AutoEventHandler.class);
            if (annotation != null) {
                return annotation;
            }
        }
        return null;
    }

    private static boolean isInstanceOfAny(Object object, Class<?>... classes) {
        if (object == null) {
            return false;
        }
        for (Class<?> clazz : classes) {
            if (clazz.isInstance(object)) {
                return true;
            }
        }
        return false;
    }

    private void log(int priority, String message, Throwable throwable) {
        ILogger logger = mLogger;
        if (logger == null) {
            Log.println(priority, TAG, throwable != null ? message + '\n' + Log.getStackTraceString(throwable) : message);
            return;
        }
        switch (priority) {
            case Log.ERROR:
                if (throwable != null) {
                    logger.e(TAG, message, throwable);
                } else {
                    logger.e(TAG, message);
                }
                break;
            case Log.WARN:
                if (throwable != null) {
                    logger.w(TAG, message, throwable);
                } else {
                    logger.w(TAG, message);
                }
                break;
            case Log.INFO:
                logger.i(TAG, message);
                break;
            default:
                logger.d(TAG, message);
                break;
        }
    }
}
