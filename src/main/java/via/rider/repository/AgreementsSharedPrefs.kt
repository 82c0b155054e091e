package via.rider.repository

import android.content.Context
import via.rider.frontend.entity.rider.configurations.AgreementDetailsUiData

/**
 * The legal agreements the rider was shown at sign up (and whether each was accepted), for the
 * support screen to list again. They live for the app's run.
 */
class AgreementsSharedPrefs private constructor() {

    @get:Synchronized
    @set:Synchronized
    var agreementsData: List<AgreementDetailsUiData>? = null
        set(value) {
            field = value?.toList()
        }

    companion object {
        @Volatile
        private var instance: AgreementsSharedPrefs? = null

        @JvmStatic
        fun getInstance(context: Context): AgreementsSharedPrefs =
            instance ?: synchronized(this) {
                instance ?: AgreementsSharedPrefs().also { instance = it }
            }
    }
}
