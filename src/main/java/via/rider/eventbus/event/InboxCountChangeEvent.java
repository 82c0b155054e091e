package via.rider.eventbus.event;

/**
 * The number of unread inbox messages may have changed; subscribers read it again.
 */
public class InboxCountChangeEvent {
}
