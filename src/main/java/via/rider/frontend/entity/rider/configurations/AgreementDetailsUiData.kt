/*
 * Pairs an agreement with mutable checkbox state: ticked or not, and its colour, black by default.
 */
package via.rider.frontend.entity.rider.configurations

import android.graphics.Color
import androidx.annotation.ColorInt

data class AgreementDetailsUiData(
    val agreementDetails: AgreementDetails?,
    var isChecked: Boolean = false,
    @ColorInt var checkboxColor: Int = Color.BLACK,
)
