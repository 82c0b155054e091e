/*
 * Tracks named actions in two insertion-ordered sets. setPendingActions starts a new round and
 * clears the completed set and the notified flag. Each completeAction call moves a name from
 * pending to completed. The call that empties the pending set notifies the observers with a copy
 * of the completed names. The notification runs outside the lock. An empty list given to
 * setPendingActions never leads to a notification.
 */
package via.rider.managers;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Observable;
import java.util.Set;

/**
 * Waits for a list of named startup actions. Each action is completed once; when the last pending
 * one completes, the observers are notified once.
 */
public class ActionsManager extends Observable {

    private final Set<String> pendingActions = new LinkedHashSet<>();
    private final Set<String> completedActions = new LinkedHashSet<>();
    private boolean notified = false;

    public synchronized void setPendingActions(@NonNull List<String> actions) {
        pendingActions.clear();
        completedActions.clear();
        notified = false;
        pendingActions.addAll(actions);
    }

    public synchronized boolean isActionCompleted(String action) {
        return completedActions.contains(action);
    }

    public void completeAction(String action) {
        boolean allDone;
        List<String> done = null;
        synchronized (this) {
            // An unknown or already completed name returns here, so duplicate completions neither
            // count twice nor notify again.
            if (!pendingActions.remove(action)) {
                return;
            }
            completedActions.add(action);
            allDone = pendingActions.isEmpty() && !notified;
            if (allDone) {
                notified = true;
                done = new ArrayList<>(completedActions);
            }
        }
        // Observable.notifyObservers does nothing unless setChanged was called first. It runs
        // after the lock is released.
        if (allDone) {
            setChanged();
            notifyObservers(done);
        }
    }
}
