package via.rider.activities.multileg

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import hannover.rider.R

/**
 * The rail drawn down the side of a route leg: a solid line, or a dashed one for walking legs, in
 * the leg's colour or the default rail colour.
 */
class MultilegVerticalLineView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    enum class LineMode { Default, Dashed }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 4f * resources.displayMetrics.density
        color = ContextCompat.getColor(context, R.color.color_grey60)
    }

    var mode: LineMode = LineMode.Default
        set(value) {
            field = value
            paint.pathEffect = if (value == LineMode.Dashed) {
                val dash = 4f * resources.displayMetrics.density
                DashPathEffect(floatArrayOf(dash, dash), 0f)
            } else {
                null
            }
            invalidate()
        }

    fun setLineColor(@ColorInt color: Int) {
        paint.color = color
        invalidate()
    }

    /**
     * Back to the default rail colour (the row is passed for its context).
     */
    fun setDefaultLineColor(holder: RecyclerView.ViewHolder) {
        setLineColor(ContextCompat.getColor(holder.itemView.context, R.color.color_grey60))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val x = width / 2f
        canvas.drawLine(x, 0f, x, height.toFloat(), paint)
    }
}
