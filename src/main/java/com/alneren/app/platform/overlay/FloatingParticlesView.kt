package com.alneren.app.platform.overlay

import android.animation.TimeAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import kotlin.math.sin
import kotlin.random.Random

/**
 * Animated particle background for the call overlays.
 *
 * For [OverlayTheme.WARNING] it is a dark red scene with flowing wave lines, round dots and
 * "1"/"0" glyphs. For [OverlayTheme.VERIFIED] it is a dark green version with calmer waves and
 * dots only.
 *
 * The animation is driven by a [TimeAnimator] that writes the raw elapsed time (seconds) into plain
 * scalar state; [onDraw] turns that time into offsets/phases, so frame updates do not allocate.
 */
class FloatingParticlesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private val theme: OverlayTheme = OverlayTheme.WARNING,
) : View(context, attrs, defStyleAttr) {

    /**
     * Seeded from nanoTime so each instance gets a different layout.
     */
    private val random = Random(System.nanoTime())

    private class Particle(
        val x: Float,
        val baseY: Float,
        val radius: Float,
        val maxAlpha: Int,
        val bobAmplitude: Float,
        val bobSpeed: Float,
        val phase: Float,
        val glyph: String?, // "1" or "0" for matrix particles, null for round dots
        val glyphSize: Float,
    )

    private val particles: MutableList<Particle> = ArrayList()

    // Monotonic time in seconds, advanced by [animator]. Plain scalar — no per-frame allocation.
    private var timeSeconds = 0f

    // Wave params (px), resolved against screen density when the size is known.
    private var waveSpacing = 0f
    private var waveAmplitude = 0f
    private var waveLength = 1f
    private var waveSpeed = 0f
    private var waveStep = 16f

    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val glyphPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        typeface = Typeface.MONOSPACE
    }
    private val backgroundPaint = Paint()
    private val wavePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = 0xFFC23A4C.toInt()
    }
    private val wavePath = Path()
    private val twoPi = (2.0 * Math.PI).toFloat()

    private val animator: TimeAnimator

    init {
        animator = TimeAnimator().apply {
            setTimeListener { _, total, _ ->
                timeSeconds = total / 1000f
                invalidate()
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A zero-sized pass keeps the previous gradient, wave params and particles.
        if (w == 0 || h == 0) return
        backgroundPaint.shader = LinearGradient(
            0f, 0f, 0f, h.toFloat(),
            backgroundColors(),
            floatArrayOf(0f, 0.55f, 1f),
            Shader.TileMode.CLAMP,
        )
        val density = resources.displayMetrics.density
        waveSpacing = 30f * density
        waveAmplitude = (if (theme == OverlayTheme.VERIFIED) 9f else 13f) * density
        // 1.25 wavelengths span the width. For example, w = 1080 gives a wavelength of 864 px.
        waveLength = w / 1.25f
        waveSpeed = (if (theme == OverlayTheme.VERIFIED) 18f else 26f) * density
        waveStep = 14f * density
        wavePaint.strokeWidth = 1.4f * density
        wavePaint.color = if (theme == OverlayTheme.VERIFIED) 0xFF40916C.toInt() else 0xFFC23A4C.toInt()
        generateParticles(w, h)
    }

    private fun backgroundColors(): IntArray = when (theme) {
        OverlayTheme.WARNING -> intArrayOf(0xFF6E1A30.toInt(), 0xFF451520.toInt(), 0xFF1A080E.toInt())
        OverlayTheme.VERIFIED -> intArrayOf(0xFF1B4332.toInt(), 0xFF14352A.toInt(), 0xFF081C15.toInt())
    }

    private fun generateParticles(w: Int, h: Int) {
        // Cleared so a resize replaces the particles instead of adding more.
        particles.clear()
        val density = resources.displayMetrics.density
        repeat(particleCount()) {
            // Only WARNING produces glyphs, each particle with a GLYPH_PERCENT (28%) chance.
            val isGlyph = theme == OverlayTheme.WARNING && random.nextInt(100) < GLYPH_PERCENT
            particles += Particle(
                x = random.nextFloat() * w,
                baseY = random.nextFloat() * h,
                radius = if (isGlyph) 0f else (1.5f + random.nextFloat() * 3.5f) * density,
                maxAlpha = 40 + random.nextInt(120),
                bobAmplitude = (6f + random.nextFloat() * 22f) * density,
                bobSpeed = 0.35f + random.nextFloat() * 0.85f,
                phase = random.nextFloat() * twoPi,
                glyph = if (isGlyph) (if (random.nextBoolean()) "1" else "0") else null,
                glyphSize = (11f + random.nextFloat() * 9f) * density,
            )
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), backgroundPaint)
        drawWaves(canvas)
        for (p in particles) {
            val y = p.baseY + sin(timeSeconds * p.bobSpeed + p.phase) * p.bobAmplitude
            // pulse spans 0.1..1.0. It runs 1.3x faster than the bob, so brightness drifts against
            // motion. With maxAlpha 40..159, drawn alpha ranges 4..159.
            val pulse = 0.55f + 0.45f * sin(timeSeconds * p.bobSpeed * 1.3f + p.phase)
            val alpha = (p.maxAlpha * pulse.coerceIn(0f, 1f)).toInt()
            if (p.glyph != null) {
                glyphPaint.alpha = alpha
                glyphPaint.textSize = p.glyphSize
                canvas.drawText(p.glyph, p.x, y, glyphPaint)
            } else {
                // Setting the color also resets alpha, so the color must be set before each alpha.
                // The faint halo (35% alpha, 2.4x radius) is drawn first and the solid core on
                // top.
                dotPaint.color = Color.WHITE
                dotPaint.alpha = (alpha * 0.35f).toInt()
                canvas.drawCircle(p.x, y, p.radius * 2.4f, dotPaint)
                dotPaint.alpha = alpha
                canvas.drawCircle(p.x, y, p.radius, dotPaint)
            }
        }
    }

    private fun drawWaves(canvas: Canvas) {
        // waveSpacing stays 0 until the first non-zero onSizeChanged, and the modulo below would
        // then be by zero, so nothing is drawn before sizing.
        if (waveSpacing <= 0f) return
        val right = width.toFloat()
        val bottom = height.toFloat()
        // Each line scrolls downward at a constant speed, looping over one wave spacing; every line
        // gets its own phase offset so neighbouring lines are not identical.
        val travel = timeSeconds * waveSpeed
        // Start one spacing above the top so a new line enters from above as the others scroll
        // down. For example, spacing 60 px and travel 150 px give 150 % 60 = 30, so startY = -30.
        var startY = -waveSpacing + (travel % waveSpacing)
        // Counted from the lines already scrolled past, so each line keeps its phase as it moves.
        var lineIndex = -(travel / waveSpacing).toInt()
        // Continue one amplitude past the bottom, because a line starting below the edge can still
        // dip into view.
        while (startY < bottom + waveAmplitude) {
            // Neighbouring lines are offset by 0.7 rad so they do not move in lockstep.
            val localPhase = lineIndex * 0.7f
            wavePath.rewind()
            wavePath.moveTo(0f, startY + sin(localPhase) * waveAmplitude)
            // moveTo already placed the x = 0 point. The last point is the largest multiple of
            // waveStep not past the right edge.
            var x = waveStep
            while (x <= right) {
                val y = startY + sin(x / waveLength * twoPi + localPhase) * waveAmplitude
                wavePath.lineTo(x, y)
                x += waveStep
            }
            wavePaint.alpha = 38
            canvas.drawPath(wavePath, wavePaint)
            startY += waveSpacing
            lineIndex++
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!animator.isStarted) animator.start()
    }

    override fun onDetachedFromWindow() {
        // Cancelled on detach so a detached view is not invalidated every frame. Attach starts it
        // again.
        animator.cancel()
        super.onDetachedFromWindow()
    }

    private fun particleCount(): Int = when (theme) {
        OverlayTheme.WARNING -> PARTICLE_COUNT
        OverlayTheme.VERIFIED -> VERIFIED_PARTICLE_COUNT
    }

    private companion object {
        const val PARTICLE_COUNT = 46
        const val VERIFIED_PARTICLE_COUNT = 28
        const val GLYPH_PERCENT = 28
    }
}
