package via.rider.activities.multileg

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat

/**
 * The line name of a transit leg shown as a badge in the line's colour.
 */
class MultilegRouteLineBadgeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    @ColorInt
    var backgroundTint: Int = 0
        set(value) {
            field = value
            ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(value))
        }
}
