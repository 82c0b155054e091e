package via.rider.components.tracking

import hannover.rider.R
import via.rider.ViaRiderApplication
import kotlin.math.roundToInt

/**
 * Holds and manages the state of a booking flow with ordered steps.
 *
 * Tracks the current step, visited steps, and whether navigation is unrestricted.
 * Supports forward/backward navigation, step removal, and progress reporting.
 */
abstract class TrackingFlowState {

    /** Ordered list of steps in the flow. */
    private var steps: MutableList<String>? = null

    /** Set of already visited steps. */
    private var visitedSteps: MutableSet<String>? = null

    /** Whether the flow is unrestricted (can jump to any step). */
    private var unrestricted: Boolean = true

    /** The currently active/current step. */
    var currentStep: String? = null
        private set

    /** Pending step to return to (used for navigating back to previously visited steps). */
    var pendingStep: String? = null
        private set

    /** Indicates whether the flow is finished. */
    var isFinished: Boolean = false

    // ---------------------------------------------------------------------
    // Private helpers
    // ---------------------------------------------------------------------

    /**
     * Returns true if navigation to this step is currently allowed.
     */
    private fun isStepAllowed(step: String): Boolean {
        // When restricted, only the current step, the next step or an already visited step passes.
        return unrestricted || step == currentStep || step == getNextStep() || isVisited(step)
    }

    /**
     * Returns true if the step has already been visited.
     */
    fun isVisited(step: String): Boolean = visitedSteps?.contains(step) == true

    // ---------------------------------------------------------------------
    // Public getters and helpers
    // ---------------------------------------------------------------------

    /**
     * Marks a step as visited.
     */
    fun markVisited(step: String) {
        if (visitedSteps == null) visitedSteps = mutableSetOf()
        visitedSteps?.add(step)
    }

    /**
     * Returns true if the flow contains the specified step and navigation to it is allowed.
     */
    fun canNavigateTo(step: String): Boolean = isStepAllowed(step) && steps?.contains(step) == true

    /**
     * Returns the index of the given step in the flow, or null if there are no steps.
     */
    fun indexOfStep(step: String): Int? = steps?.indexOf(step)

    /**
     * Returns the next step in the flow after the current one.
     * Returns null if there is no next step.
     */
    fun getNextStep(): String? {
        val list = steps ?: return null
        // indexOf gives -1 for a null or removed current step, so the next step is then the first.
        // Example: steps [A, B, C] with current C gives index 3, so null.
        val next = list.indexOf(currentStep) + 1
        return if (next < getStepCount()) list[next] else null
    }

    /**
     * Returns the previous step in the flow before the current one.
     * If a pending step is set, returns the visited step before the pending one;
     * otherwise, returns the immediate previous step in the current steps list.
     */
    fun getPreviousStep(): String? {
        if (!pendingStep.isNullOrEmpty()) {
            // mutableSetOf keeps insertion order, so this index follows visit order. If the
            // pending step was visited first, or is missing from the set (-1 - 1 = -2), the
            // current step is returned.
            val prev = visitedSteps?.indexOf(pendingStep)?.minus(1) ?: return null
            return if (prev >= 0) {
                visitedSteps?.elementAt(prev)
            } else {
                currentStep
            }
        } else {
            // A current step that is first, null or no longer in the list gives null.
            val prev = steps?.indexOf(currentStep)?.minus(1)
            return if (prev != null && prev >= 0) {
                steps?.get(prev)
            } else {
                null
            }
        }
    }

    /**
     * Returns the current number of steps in the flow.
     */
    fun getStepCount(): Int = steps?.size ?: 0

    /**
     * Returns the current step progress as a percentage (0-100).
     */
    fun getProgressPercent(): Int {
        val total = getStepCount()
        val current = currentStep
        // Fewer than two steps, no current step, or a current step missing from the list all
        // report 100. Example: index 1 of 3 steps gives 2 / 3 × 100 = 66.7, rounded to 67.
        if (total <= 1 || current == null) return 100

        val idx = steps?.indexOf(current)
        return if (idx != null && idx >= 0) {
            ((idx + 1).toDouble() / total * 100).roundToInt()
        } else 100
    }

    /**
     * Returns a human-readable step label (e.g., "2 of 4").
     */
    fun getStepLabel(step: String): String? {
        val total = getStepCount()
        // Single-step flows get no label. The word between the numbers comes from the localized
        // "of" string.
        if (total <= 1) return null

        val idx = steps?.indexOf(step)
        return if (idx != null && idx >= 0) {
            val localizedOf = ViaRiderApplication.getInstance().localizedResources.getString(R.string.of)
            "${idx + 1} $localizedOf $total"
        } else null
    }

    // ---------------------------------------------------------------------
    // Mutators / State control
    // ---------------------------------------------------------------------

    /**
     * Sets the full list of steps in order.
     * Resets current step, visited steps, and pending step.
     */
    fun setSteps(newSteps: List<String>) {
        // A copy of the list is kept, so later removals never touch the caller's list. All
        // navigation state starts over and restrictions are lifted.
        isFinished = false
        steps = newSteps.toMutableList()
        visitedSteps = mutableSetOf()
        unrestricted = true
        currentStep = null
        pendingStep = null
    }

    /**
     * Removes a step from the flow.
     */
    fun removeStep(step: String) {
        val list = steps ?: return
        if (list.contains(step)) {
            // Only the first occurrence is removed. currentStep stays unchanged even if it was the
            // step removed.
            list.removeAt(list.indexOf(step))
        }
    }

    /**
     * Appends a step to the end of the flow.
     */
    fun addStep(step: String) {
        if (steps == null) steps = mutableListOf()
        steps?.add(step)
    }

    /**
     * Sets whether the flow allows unrestricted navigation (free jump to any step).
     */
    fun setUnrestricted(value: Boolean) { unrestricted = value }

    /**
     * Marks a step as pending if it was previously visited.
     * @return true if the step was marked as pending
     */
    fun markPending(step: String): Boolean {
        // Only steps recorded through markVisited can become pending.
        if (isVisited(step)) {
            pendingStep = step
            return true
        }
        return false
    }

    /**
     * Navigates to the given step if allowed.
     * Clears any pending step if navigation succeeds.
     */
    fun navigateTo(step: String): Boolean {
        if (canNavigateTo(step)) {
            currentStep = step
            // With pending cleared, getPreviousStep goes back to list order.
            pendingStep = null
            return true
        }
        return false
    }



}
