/*
 * Draws a pulsing warning triangle with an exclamation mark, as three stacked strokes per shape: a
 * wide blurred glow, a softer mid stroke and a thin bright core. onSizeChanged builds both paths
 * from the view size. The animator turns elapsed time into a 0..1 pulse that onDraw maps to glow
 * radius and alphas. The animation runs only while the view is attached to a window.
 */
package com.alneren.app.platform.overlay

import android.animation.TimeAnimator
import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import kotlin.math.sin

/**
 * Glowing "!" warning triangle — a blurred, breathing neon outline. The glow radius is quantized to
 * whole pixels and the blur filter is only rebuilt when it changes, so the pulsing animation does not
 * allocate a [BlurMaskFilter] per frame. Driven by a [TimeAnimator] writing scalar state.
 */
class NeonTriangleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density
    private val trianglePath = Path()
    private val markPath = Path()

    private val baseGlowRadius = 16f * density
    /**
     * Starts at -1 so the first onDraw always builds the filter, since the quantized radius is at
     * least 11 px per unit of density.
     */
    private var lastGlowRadiusStep = -1

    private val glowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = 0xFFFF1F1F.toInt()
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        strokeWidth = 7f * density
        pathEffect = CornerPathEffect(12f * density)
    }

    private val midPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = 0xFFFF4D4D.toInt()
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        strokeWidth = 4.5f * density
        pathEffect = CornerPathEffect(12f * density)
        maskFilter = BlurMaskFilter(5f * density, BlurMaskFilter.Blur.NORMAL)
    }

    private val corePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = 0xFFFFB3B3.toInt()
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        strokeWidth = 2.6f * density
        pathEffect = CornerPathEffect(12f * density)
    }

    // Pulse level in [0.0, 1.0], advanced by [animator]; read by onDraw.
    private var pulse = 1f

    private val animator: TimeAnimator

    init {
        animator = TimeAnimator().apply {
            setTimeListener { _, total, _ ->
                val t = total / 1000f
                // sin spans -1..1, so pulse spans 0..1; one full breath lasts 2π/2.6, about 2.4 s.
                pulse = 0.5f + 0.5f * sin(t * PULSE_SPEED)
                invalidate()
            }
        }
        // Uses a software layer so the BlurMaskFilter glow is drawn, because hardware acceleration
        // does not support mask filters on every API level.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A zero size keeps the previous paths, so nothing new is built for an empty view.
        if (w == 0 || h == 0) return
        val pad = 18f * density
        val cx = w / 2f
        val top = pad
        val bottom = h - pad
        val left = pad
        val right = w - pad

        trianglePath.rewind()
        trianglePath.moveTo(cx, top)
        trianglePath.lineTo(right, bottom)
        trianglePath.lineTo(left, bottom)
        trianglePath.close()

        // The bar runs from 40% to 66% of the triangle height. With top 36 and bottom 364, that is
        // y = 167.2 to 252.5.
        val markTop = top + (bottom - top) * 0.40f
        val markBottom = top + (bottom - top) * 0.66f
        val dotY = markBottom + 8f * density
        markPath.rewind()
        markPath.moveTo(cx, markTop)
        markPath.lineTo(cx, markBottom)
        // This half-dp segment becomes a round dot because of the paints' round caps.
        markPath.moveTo(cx, dotY)
        markPath.lineTo(cx, dotY + 0.5f * density)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Quantize the radius to pixels so the MaskFilter only rebuilds when the value actually
        // changes (keyframe-glow without a per-frame filter allocation).
        val radius = baseGlowRadius * (0.7f + 0.6f * pulse)
        // With density 2, base 32 gives radius 22.4 to 41.6, so only about 20 distinct filters
        // occur.
        val radiusStep = radius.toInt()
        if (radiusStep != lastGlowRadiusStep && radiusStep > 0) {
            glowPaint.maskFilter = BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL)
            lastGlowRadiusStep = radiusStep
        }
        // Alpha ranges are 110–250 for the glow, 150–240 for the mid stroke and 205–255 for the
        // core. coerceIn keeps them within 0–255.
        glowPaint.alpha = (110 + 140 * pulse).toInt().coerceIn(0, 255)
        midPaint.alpha = (150 + 90 * pulse).toInt().coerceIn(0, 255)
        corePaint.alpha = (205 + 50 * pulse).toInt().coerceIn(0, 255)

        // Draw order matters: each later, thinner stroke sits on top, so the bright core stays
        // visible over the blur.
        canvas.drawPath(trianglePath, glowPaint)
        canvas.drawPath(markPath, glowPaint)
        canvas.drawPath(trianglePath, midPaint)
        canvas.drawPath(markPath, midPaint)
        canvas.drawPath(trianglePath, corePaint)
        canvas.drawPath(markPath, corePaint)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!animator.isStarted) animator.start()
    }

    override fun onDetachedFromWindow() {
        // Cancelling stops invalidate calls while detached. onAttachedToWindow restarts the
        // animator because isStarted is then false.
        animator.cancel()
        super.onDetachedFromWindow()
    }

    private companion object {
        const val PULSE_SPEED = 2.6f
    }
}
