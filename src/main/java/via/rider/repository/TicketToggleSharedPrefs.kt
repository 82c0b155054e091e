/*
 * Stores one boolean in a private preferences file behind a single process-wide instance.
 * getInstance builds that instance once from the application context. isChecked reads and writes
 * the preferences directly on each access, so every caller sees the same value.
 */
package via.rider.repository

import android.content.Context
import android.content.SharedPreferences

/**
 * Whether the rider switched the ticket (concession) toggle on the map on; kept across starts.
 */
class TicketToggleSharedPrefs private constructor(context: Context) {

    private val preferences: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Reads false until something is stored. The setter uses apply, which updates the in-memory
     * value at once and writes to disk in the background.
     */
    var isChecked: Boolean
        get() = preferences.getBoolean(KEY_CHECKED, false)
        set(value) = preferences.edit().putBoolean(KEY_CHECKED, value).apply()

    companion object {
        private const val PREFS_NAME = "via.rider.repository.TicketToggleSharedPrefs.TICKET_TOGGLE_PREFS"
        private const val KEY_CHECKED = "via.rider.repository.TicketToggleSharedPrefs.CHECKED"

        @Volatile
        private var instance: TicketToggleSharedPrefs? = null

        @JvmStatic
        fun getInstance(context: Context): TicketToggleSharedPrefs =
            instance ?: synchronized(this) {
                // Checked again inside the lock so that two threads passing the first null check
                // together still create only one instance. @Volatile makes the assignment visible
                // to the read outside the lock.
                instance ?: TicketToggleSharedPrefs(context.applicationContext ?: context).also { instance = it }
            }
    }
}
