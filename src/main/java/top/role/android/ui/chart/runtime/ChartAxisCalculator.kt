/*
 * Turns a list of data values into a chart axis: a range, a rounded step and a tick list.
 * calculate drops non-finite values and answers the empty, percentage, all-zero and
 * overflowing-span cases directly. Otherwise it widens the raw extent according to the policy,
 * picks a step with niceStep, and snaps the bounds outward to multiples of that step. Every result
 * goes through make, which rejects unusable bounds and builds the ticks between them.
 */
package top.role.android.ui.chart.runtime

import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.nextDown
import kotlin.math.nextUp
import kotlin.math.pow

object ChartAxisCalculator {
    fun calculate(
        values: List<Double>,
        policy: ChartAxisPolicy = ChartAxisPolicy.Adaptive,
        targetTickCount: Int = 5,
        percentage: Boolean = false,
    ): ChartNumericRange {
        // Non-finite values are ignored. If none remain, the range falls back to 0..1, with a 0.25
        // step for Padded and 1.0 otherwise.
        val finite = values.filter { it.isFinite() }
        val rawMinimum = finite.minOrNull()
            ?: return make(0.0, 1.0, if (policy == ChartAxisPolicy.Padded) 0.25 else 1.0)
        val rawMaximum = finite.maxOrNull()
            ?: return make(0.0, 1.0, if (policy == ChartAxisPolicy.Padded) 0.25 else 1.0)

        // Percentage data lying entirely within 0..100 always gets the fixed 0, 25, 50, 75, 100
        // axis, whatever the policy.
        if (percentage && rawMinimum >= 0.0 && rawMaximum <= 100.0) {
            return make(0.0, 100.0, 25.0)
        }
        if (rawMinimum == 0.0 && rawMaximum == 0.0) {
            return make(-1.0, 1.0, 1.0)
        }

        // There is one fewer interval than ticks, so the default of 5 ticks divides the span into
        // 4.
        val tickIntervals = (targetTickCount.coerceIn(2, 20) - 1).toDouble()
        val dataSpan = rawMaximum - rawMinimum
        // With finite inputs, the span can only be infinite by overflow, when the extremes sit
        // near opposite ends of the Double range; the raw bounds are then used as they are.
        if (!dataSpan.isFinite()) {
            val extremeSpan = maxOf(kotlin.math.abs(rawMinimum), kotlin.math.abs(rawMaximum))
            return make(rawMinimum, rawMaximum, extremeSpan)
        }
        var start: Double
        var end: Double
        when (policy) {
            ChartAxisPolicy.Padded -> {
                val padding = when {
                    dataSpan == 0.0 -> maxOf(kotlin.math.abs(rawMaximum) * 0.1, 1.0)
                    else -> dataSpan * 0.08
                }
                start = rawMinimum - padding
                end = rawMaximum + padding
            }
            else -> {
                // Data crossing zero gets an axis symmetric about zero. For example, -3..7 with 4
                // intervals gives a limit of 7, a step of niceStep(3.5) = 5, and bounds -10..10.
                if (rawMinimum < 0.0 && rawMaximum > 0.0) {
                    val limit = maxOf(
                        kotlin.math.abs(rawMinimum),
                        kotlin.math.abs(rawMaximum),
                    )
                    val symmetricStep = niceStep(limit / tickIntervals * 2.0)
                    val symmetricLimit = ceil(limit / symmetricStep) * symmetricStep
                    return if (symmetricLimit.isFinite()) {
                        make(-symmetricLimit, symmetricLimit, symmetricStep)
                    } else {
                        make(rawMinimum, rawMaximum, limit)
                    }
                }

                // A single repeated value is padded by 10% of its size, and MIN_NORMAL keeps that
                // pad above zero for tiny values.
                val padding = when {
                    dataSpan == 0.0 -> maxOf(
                        kotlin.math.abs(rawMaximum) * 0.1,
                        java.lang.Double.MIN_NORMAL,
                    )
                    else -> dataSpan * 0.12
                }
                val zeroBaseline = when (policy) {
                    ChartAxisPolicy.ZeroBaseline -> true
                    else -> when {
                        // For non-negative data, zero is included when the minimum is at most half
                        // the span or at most a quarter of the maximum. For example, 20..100 has a
                        // span of 80, and 20 <= 40. Negative data mirrors this using the maximum.
                        rawMinimum >= 0.0 -> rawMinimum <= dataSpan * 0.5 ||
                            rawMinimum / rawMaximum <= 0.25
                        else -> kotlin.math.abs(rawMaximum) <= dataSpan * 0.5 ||
                            kotlin.math.abs(rawMaximum / rawMinimum) <= 0.25
                    }
                }

                start = rawMinimum - padding
                end = rawMaximum + padding
                // Padding never carries a non-Padded axis across zero. The bound nearest zero is
                // either pinned to zero or clamped at it.
                if (rawMinimum >= 0.0) {
                    if (zeroBaseline) start = 0.0
                    else start = maxOf(0.0, start)
                } else {
                    if (zeroBaseline) end = 0.0
                    else end = minOf(0.0, end)
                }
            }
        }
        if (!start.isFinite()) start = rawMinimum
        if (!end.isFinite()) end = rawMaximum
        // If the bounds collapsed, each widens by one ulp so that niceStep and make still get a
        // positive span.
        if (start >= end) {
            start = rawMinimum.nextDown().takeIf { it.isFinite() } ?: rawMinimum
            end = rawMaximum.nextUp().takeIf { it.isFinite() } ?: rawMaximum
        }

        // Each bound is divided before subtracting so the difference cannot overflow. For example,
        // 0..112 over 4 intervals gives 28, which rounds to a step of 50, and the bounds snap to
        // 0..150.
        val step = niceStep(end / tickIntervals - start / tickIntervals)
        var minimum = floor(start / step) * step
        var maximum = ceil(end / step) * step
        if (!minimum.isFinite()) minimum = start
        if (!maximum.isFinite()) maximum = end
        // Snapping can push a non-negative minimum below zero or a non-positive maximum above it;
        // non-Padded axes clamp these back.
        if (policy != ChartAxisPolicy.Padded) {
            if (rawMinimum >= 0.0) minimum = maxOf(0.0, minimum)
            if (rawMaximum <= 0.0) maximum = minOf(0.0, maximum)
        }
        // If the snapped bounds are unusable, the padded bounds are kept with the computed step.
        if (minimum >= maximum) {
            minimum = start
            maximum = end
        }
        return make(minimum, maximum, step)
    }

    /**
     * Rounds a positive value up to 1, 2, 5 or 10 times its power of ten; for example, 0.034 has
     * magnitude 0.01, normalizes to 3.4, and returns 0.05. Input that is non-positive or
     * non-finite gives 1.0. If the power or the product is not a usable positive number, the input
     * is returned unchanged.
     */
    fun niceStep(value: Double): Double {
        if (!value.isFinite() || value <= 0.0) return 1.0
        val magnitude = 10.0.pow(floor(log10(value)))
        if (magnitude <= 0.0 || !magnitude.isFinite()) return value
        val normalized = value / magnitude
        val nice = when {
            normalized <= 1.0 -> 1.0
            normalized <= 2.0 -> 2.0
            normalized <= 5.0 -> 5.0
            else -> 10.0
        }
        return (nice * magnitude).takeIf { it.isFinite() && it > 0.0 } ?: value
    }

    /**
     * Non-finite or inverted bounds give the default 0..1 range. Otherwise, a step that is
     * non-positive or non-finite becomes 1.0.
     */
    private fun make(minimum: Double, maximum: Double, step: Double): ChartNumericRange {
        if (!minimum.isFinite() || !maximum.isFinite() || minimum >= maximum) {
            return ChartNumericRange(0.0, 1.0, 1.0, listOf(0.0, 1.0))
        }
        val safeStep = step.takeIf { it.isFinite() && it > 0.0 } ?: 1.0
        val ticks = mutableListOf(minimum.normalizeZero())
        // At most 200 interior ticks are added, one per step from the minimum. The loop stops once
        // a value reaches the maximum, fails to exceed the last tick, or lies within a relative
        // 1e-14 of the maximum, so rounding never duplicates the end tick.
        for (index in 1..200) {
            val value = minimum + safeStep * index
            if (!value.isFinite() || value >= maximum || value <= ticks.last() ||
                maximum - value <= maxOf(kotlin.math.abs(maximum), kotlin.math.abs(value)) * 1.0e-14
            ) {
                break
            }
            // A value within 1e-12 steps of zero is rounding residue and becomes an exact zero.
            val stable = if (kotlin.math.abs(value) < safeStep * 1.0e-12) 0.0 else value
            if (stable > ticks.last() && stable < maximum) ticks += stable
        }
        ticks += maximum.normalizeZero()
        return ChartNumericRange(
            minimum.normalizeZero(),
            maximum.normalizeZero(),
            safeStep,
            ticks.toList(),
        )
    }

    /**
     * Since -0.0 == 0.0 is true, negative zero is replaced by positive zero.
     */
    private fun Double.normalizeZero(): Double = if (this == 0.0) 0.0 else this
}
