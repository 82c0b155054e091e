package via.rider.eventbus.event;

/**
 * The Leanplum variables were loaded.
 */
public class LeanplumVariablesLoadedEvent {
}
