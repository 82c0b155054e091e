package via.rider.frontend.misc;

import java.io.Serializable;

/**
 * The "app_commands" part of the heartbeat answer. No code reads a command from it yet, so it
 * maps no field; unknown keys are ignored by the mapper. Serializable because HeartBeatResponse
 * is.
 */
public class AppRelatedCommands implements Serializable {
}
