package via.rider.components.tracking

/**
 * Singleton manager for tracking the booking flow state.
 * Inherits from [TrackingFlowState] and provides a single shared instance
 * throughout the app lifecycle.
 */
class BookingFlowTracker : TrackingFlowState() {

    companion object InstanceHolder {

        /**
         * Volatile, so an instance stored under the lock is seen by threads that read it without
         * locking.
         */
        @Volatile
        private var holder: BookingFlowTracker? = null

        /**
         * Returns the existing instance or creates a new one if needed.
         * Thread-safe via synchronized block.
         */
        @JvmStatic
        fun getOrCreate(): BookingFlowTracker = holder ?: synchronized(InstanceHolder) {
            // Checked again under the lock, so racing first calls create only one instance.
            holder ?: BookingFlowTracker().also { holder = it }
        }
    }

}
