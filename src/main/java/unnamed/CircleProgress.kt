package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import androidx.core.content.ContextCompat

/**
 * A ring, as large as the view's shorter side, showing progress of max: the whole ring in the unfinished colour, an arc of
 * 360 * progress / max in the finished colour, a light inner disc and "progress%" in its centre.
 * The stroke colours are given as colour resource ids.
 */
class CircleProgress(context: Context) : View(context) {

    private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val bounds = RectF()
    private var unfinishedColor = Color.LTGRAY
    private var finishedColor = Color.BLUE

    var max = 100
        set(value) { field = value; invalidate() }
    var progress = 0
        set(value) { field = value; invalidate() }
    var textSize: Float
        get() = textPaint.textSize
        set(value) { textPaint.textSize = value; invalidate() }
    var strokeWidth: Float
        get() = ringPaint.strokeWidth
        set(value) { ringPaint.strokeWidth = value; invalidate() }

    fun setTextColor(color: Int) { textPaint.color = color; invalidate() }

    fun setUnfinishedStrokeColor(colorRes: Int) { unfinishedColor = ContextCompat.getColor(context, colorRes); invalidate() }

    fun setFinishedStrokeColor(colorRes: Int) { finishedColor = ContextCompat.getColor(context, colorRes); invalidate() }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Half the stroke is kept inside the padded square so the ring is not clipped: 200 x 300
        // content with stroke 10 gives radius (200 - 10) / 2 = 95.
        val radius = (minOf(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom) - ringPaint.strokeWidth) / 2
        val centreX = (paddingLeft + width - paddingRight) / 2f
        val centreY = (paddingTop + height - paddingBottom) / 2f
        bounds.set(centreX - radius, centreY - radius, centreX + radius, centreY + radius)
        canvas.drawOval(bounds, fillPaint)
        // One paint draws both strokes, so its colour is set before each draw.
        ringPaint.color = unfinishedColor
        canvas.drawOval(bounds, ringPaint)
        ringPaint.color = finishedColor
        // Starts at 12 o'clock (-90 degrees) and sweeps clockwise, so progress 25 of 100 gives 90
        // degrees. A max of zero or less draws no arc.
        canvas.drawArc(bounds, -90f, if (max > 0) 360f * progress / max else 0f, false, ringPaint)
        // Ascent is negative, so subtracting half of descent + ascent lowers the baseline until
        // the text sits centred on the ring's middle.
        val baseline = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText("$progress%", bounds.centerX(), baseline, textPaint)
    }
}
