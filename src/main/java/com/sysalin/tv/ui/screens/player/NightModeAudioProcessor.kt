/*
 * Applies a night-mode loudness leveler to 16-bit or float PCM in a Media3 pipeline, lifting quiet
 * passages by up to a preset's makeup gain and easing that lift to zero near full scale and near
 * silence. For each interleaved frame, queueInput takes the channel peak and smooths it into an
 * envelope. Every 16 frames it turns the envelope into a target lift through liftFor, glides the
 * dB gain toward it and ramps the linear gain per frame, then scales by the PeakLimiter result and
 * clamps. Envelope, gain, block and limiter state persist across buffers until flush or reset.
 */
package com.sysalin.tv.ui.screens.player

import androidx.annotation.OptIn
import androidx.media3.common.C
import androidx.media3.common.audio.AudioProcessor
import androidx.media3.common.audio.BaseAudioProcessor
import androidx.media3.common.util.UnstableApi
import com.sysalin.tv.data.local.NightMode
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.pow

@OptIn(UnstableApi::class)
internal class NightModeAudioProcessor : BaseAudioProcessor() {

    /**
     * Volatile so a mode set on another thread reaches queueInput, which reads it once per buffer.
     */
    @Volatile
    private var mode: NightMode = NightMode.OFF

    fun setMode(mode: NightMode) {
        this.mode = mode
    }

    val isNightModeEnabled: Boolean
        get() = mode != NightMode.OFF

    fun currentMode(): NightMode = mode

    /**
     * BaseAudioProcessor reports inactive when onConfigure returned NOT_SET, so unsupported
     * encodings and OFF are both bypassed.
     */
    override fun isActive(): Boolean = super.isActive() && isNightModeEnabled

    /**
     * Layout is unchanged; only sample values are altered.
     */
    override fun onConfigure(inputAudioFormat: AudioProcessor.AudioFormat): AudioProcessor.AudioFormat =
        when (inputAudioFormat.encoding) {
            C.ENCODING_PCM_16BIT,
            C.ENCODING_PCM_FLOAT -> inputAudioFormat
            else -> AudioProcessor.AudioFormat.NOT_SET
        }

    override fun queueInput(inputBuffer: ByteBuffer) {
        if (!inputBuffer.hasRemaining()) return

        // Sized to the whole input, which fits because every sample is written back at the same
        // width.
        val outputBuffer = replaceOutputBuffer(inputBuffer.remaining())
        val preset = presetFor(mode)
        val channels = inputAudioFormat.channelCount
        // The mode can switch to OFF after isActive was checked, so this path still copies the
        // data.
        if (preset == null || channels <= 0) {
            // Pass-through (OFF, or malformed format): same bytes out as in.
            outputBuffer.put(inputBuffer)
            outputBuffer.flip()
            return
        }

        // After onReset the stored rate is 0, so any positive rate rebuilds the coefficients.
        configureFor(inputAudioFormat.sampleRate)
        if (frameScratch.size != channels) {
            frameScratch = FloatArray(channels)
        }

        // ByteBuffer defaults to big-endian, while Media3 PCM buffers use native order; without
        // this the samples would be byte-swapped.
        inputBuffer.order(ByteOrder.nativeOrder())
        outputBuffer.order(ByteOrder.nativeOrder())

        val isFloat = inputAudioFormat.encoding == C.ENCODING_PCM_FLOAT
        val bytesPerSample = if (isFloat) 4 else 2
        val frameBytes = channels * bytesPerSample
        val frame = frameScratch

        while (inputBuffer.remaining() >= frameBytes) {
            // Decode one interleaved frame and track its peak level.
            var framePeak = 0f
            for (channel in 0 until channels) {
                // Dividing by 32768 maps 16-bit samples into [-1, 1): -32768 becomes -1.0 and
                // 16384 becomes 0.5.
                var sample = if (isFloat) inputBuffer.getFloat()
                    else inputBuffer.getShort() / PCM16_SCALE
                if (!sample.isFinite()) sample = 0f // guard against bad upstream data
                frame[channel] = sample
                val magnitude = abs(sample)
                if (magnitude > framePeak) framePeak = magnitude
            }

            // Smooth the level, curve it into a target lift, and (once per block)
            // glide the applied gain toward that target.
            envelope = framePeak +
                (if (framePeak > envelope) envelopeAttack else envelopeRelease) * (envelope - framePeak)
            // gainStep spreads the move to the new dB gain over the block, so after 16 frames
            // gainLinear reaches dbToLinear(gainDb).
            if (blockPosition == 0) {
                val targetDb = liftFor(envelope, preset)
                // The attack coefficient applies when the target falls, so the lift backs off fast
                // and returns slowly: at 48 kHz that is 0.936 per block against about 0.9989.
                gainDb = targetDb +
                    (if (targetDb < gainDb) gainAttack else gainRelease) * (gainDb - targetDb)
                gainStep = (dbToLinear(gainDb) - gainLinear) / BLOCK_FRAMES
            }
            blockPosition = (blockPosition + 1) % BLOCK_FRAMES
            gainLinear += gainStep

            // Boost, then let the limiter scale the whole frame against its boosted peak.
            val gain = gainLinear * limiter.gainFor(framePeak * gainLinear)
            // One gain scales every channel, which keeps their balance; the limiter was given the
            // boosted peak framePeak * gainLinear.
            for (channel in 0 until channels) {
                val sample = (frame[channel] * gain).coerceIn(-1f, 1f)
                if (isFloat) {
                    outputBuffer.putFloat(sample)
                } else {
                    // A sample of 1.0 scales to 32768, outside Short range, hence the clamp; toInt
                    // truncates toward zero.
                    val pcm = (sample * PCM16_SCALE).toInt().coerceIn(-32768, 32767)
                    outputBuffer.putShort(pcm.toShort())
                }
            }
        }

        // Defensive: pass through any partial trailing frame unprocessed.
        if (inputBuffer.hasRemaining()) {
            // Covers leftovers shorter than a frame, e.g. 3 bytes of a 4-byte stereo 16-bit frame,
            // so output length still equals input length.
            outputBuffer.put(inputBuffer)
        }
        outputBuffer.flip()
    }

    override fun onFlush() {
        resetDynamics()
    }

    /**
     * Unlike onFlush, this also clears the rate so configureFor rebuilds coefficients.
     */
    override fun onReset() {
        resetDynamics()
        configuredSampleRate = 0
    }

    private fun resetDynamics() {
        envelope = 0f
        gainDb = 0f
        gainLinear = 1f
        gainStep = 0f
        blockPosition = 0
        limiter.reset()
    }

    private fun configureFor(sampleRate: Int) {
        if (sampleRate == configuredSampleRate) return
        val rate = if (sampleRate > 0) sampleRate.toFloat() else DEFAULT_SAMPLE_RATE
        envelopeAttack = timeCoefficient(ENVELOPE_ATTACK_MS, rate)
        envelopeRelease = timeCoefficient(ENVELOPE_RELEASE_MS, rate)
        // The gain glides once per block, so its per-step sample rate is block-rate.
        val blockRate = rate / BLOCK_FRAMES
        // At 48 kHz with 16-frame blocks the gain moves 3000 times a second, so 5 ms is 15 steps.
        gainAttack = timeCoefficient(GAIN_ATTACK_MS, blockRate)
        gainRelease = timeCoefficient(GAIN_RELEASE_MS, blockRate)
        limiter.configure(sampleRate)
        configuredSampleRate = sampleRate
    }

    /**
     * After timeMs worth of steps the remaining distance shrinks to 1/e; a 1 ms attack at 48 kHz
     * is 48 samples, giving exp(-1/48) ≈ 0.979.
     */
    private fun timeCoefficient(timeMs: Float, sampleRate: Float): Float =
        exp(-1f / (timeMs * sampleRate / 1000f))

    /**
     * 6 dB gives about 2.0 and 20 dB gives 10.
     */
    private fun dbToLinear(db: Float): Float = 10f.pow(db / 20f)

    /**
     * Makeup is the most lift quiet material gets, and ratio sets how steeply it is cut above the
     * threshold; thresholds come to -12, -15 and -20 dB, e.g. LIGHT: -6 * 2 / (2 - 1) = -12.
     */
    private class Preset(
        val makeupDb: Float,
        val ratio: Float,
    ) {
        // Threshold at which the reduction above it fully cancels the makeup
        // at 0 dBFS: lift(0 dB) == 0.
        val thresholdDb: Float = -makeupDb * ratio / (ratio - 1f)
    }

    private var configuredSampleRate = 0
    private var envelope = 0f
    private var gainDb = 0f
    private var gainStep = 0f
    private var gainLinear = 1f
    /**
     * Counts 0 to 15 within a block; 0 triggers a new target.
     */
    private var blockPosition = 0
    private var envelopeAttack = 0f
    private var envelopeRelease = 0f
    private var gainAttack = 0f
    private var gainRelease = 0f
    private val limiter = PeakLimiter()
    /**
     * Per-frame decode buffer with one slot per channel, reallocated only when the channel count
     * changes.
     */
    private var frameScratch = FloatArray(0)

    companion object {
        private const val PCM16_SCALE = 32768f
        private const val DEFAULT_SAMPLE_RATE = 48000f
        private const val BLOCK_FRAMES = 16

        private const val ENVELOPE_ATTACK_MS = 1f
        private const val ENVELOPE_RELEASE_MS = 200f

        private const val GAIN_ATTACK_MS = 5f
        private const val GAIN_RELEASE_MS = 300f

        private const val KNEE_DB = 6f
        // The makeup fades linearly from -50 to -65 dB, so -57.5 dB gets half of it.
        private const val LIFT_FADE_START_DB = -50f
        private const val LIFT_FADE_END_DB = -65f
        // 1e-6 is -120 dB, which keeps log10 finite for a level of 0.
        private const val LEVEL_FLOOR = 1e-6f

        private val LIGHT = Preset(makeupDb = 6f, ratio = 2f)
        private val MEDIUM = Preset(makeupDb = 10f, ratio = 3f)
        private val STRONG = Preset(makeupDb = 15f, ratio = 4f)

        private fun presetFor(mode: NightMode): Preset? = when (mode) {
            NightMode.OFF -> null
            NightMode.LIGHT -> LIGHT
            NightMode.MEDIUM -> MEDIUM
            NightMode.STRONG -> STRONG
        }

        // Programme-dependent target lift (dB) for [level] under [mode]; 0 for
        // OFF.
        internal fun liftDb(mode: NightMode, level: Float): Float =
            presetFor(mode)?.let { liftFor(level, it) } ?: 0f

        // With LIGHT (threshold -12): -30 dB lies below the knee and gets the full 6 dB; 0 dB
        // gives lift -0.5 * 12 = -6, so 0 dB total; -12 dB lies mid-knee, -0.5 * 9 / 12 = -0.375,
        // giving 5.625 dB.
        private fun liftFor(level: Float, preset: Preset): Float {
            val levelDb = 20f * log10(max(level, LEVEL_FLOOR))
            val overDb = levelDb - preset.thresholdDb
            val slopeBelow = 1f / preset.ratio - 1f // <= 0: gain reduction above threshold
            val lift = when {
                overDb <= -KNEE_DB / 2f -> 0f // below the knee: no reduction
                // The quadratic runs from 0 at overDb = -3 to slopeBelow * 3 at +3, meeting the
                // straight line there.
                abs(overDb) < KNEE_DB / 2f ->
                    slopeBelow * (overDb + KNEE_DB / 2f).pow(2) / (2f * KNEE_DB)
                else -> slopeBelow * overDb
            }
            // Taper the makeup out as the level approaches digital silence.
            val fade = ((levelDb - LIFT_FADE_END_DB) / (LIFT_FADE_START_DB - LIFT_FADE_END_DB))
                .coerceIn(0f, 1f)
            // Float input above 0 dBFS, e.g. level 2.0 (+6 dB) under LIGHT, gives -9 + 6 = -3,
            // which is clamped to 0, so the curve never attenuates.
            return (preset.makeupDb * fade + lift).coerceAtLeast(0f)
        }
    }
}
