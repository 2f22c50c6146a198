/*
 * Sanitizes a scale factor and applies it to base sizes, then groups chart defaults by chart part
 * as constants with no logic. Float constants are sizes, widths and ratios. Double ones hold
 * angles and some radius and share ratios, and Int ones hold line limits and counts. Where a
 * Minimum or Maximum constant sits beside a default, it brackets it numerically; for example,
 * Legend.FontSize 10 lies within 8 to 32.
 */
package top.role.android.ui.chart

object ChartStyle {
    /**
     * A non-finite scale (NaN or either infinity) falls back to 1.0. Finite scales are floored at
     * 0.01, so the factor is always positive. For example, 2.5 stays 2.5, 0 and -3 both become
     * 0.01, and NaN becomes 1.0.
     */
    fun effectiveScale(scale: Double): Double = if (scale.isFinite()) {
        scale.coerceAtLeast(0.01)
    } else {
        1.0
    }

    /**
     * The Float value is widened to Double for the multiply and then narrowed back. The minimum is
     * applied after scaling, so it acts as an absolute floor rather than a scaled one. For
     * example, 15 at scale 0.4 gives 6, which a minimum of 8 raises to 8.
     */
    fun scaled(value: Float, scale: Double, minimum: Float = 0f): Float =
        (value * effectiveScale(scale)).toFloat().coerceAtLeast(minimum)

    /**
     * Container spacing has a floor half its default: Spacing 6 against MinimumSpacing 3.
     */
    object Container {
        const val BorderWidth = 0.7f
        const val CornerRadius = 10f
        const val Padding = 10f
        const val MinimumSpacing = 3f
        const val Spacing = 6f
    }

    object Header {
        /**
         * Line limits are Int counts, unlike the Float sizes around them.
         */
        const val TitleLineLimit = 1
        const val DescriptionLineLimit = 2
        const val MinimumTitleFontSize = 8f
        const val MinimumDescriptionFontSize = 7f
        const val TitleFontSize = 15f
        const val DescriptionFontSize = 11f
        const val Spacing = 2f
    }

    object Legend {
        const val MinimumSpacing = 2f
        const val ItemSpacing = 4f
        const val HorizontalSpacing = 12f
        const val CompactHorizontalSpacing = 8f
        const val VerticalSpacing = 4f
        const val MinimumMarkerSize = 6f
        const val MarkerSize = 8f
        const val MarkerWidthRatio = 1.5f
        const val RectMarkerHeightRatio = 0.75f
        const val MinimumLineMarkerWidth = 1f
        const val LineMarkerWidth = 2f
        const val FontSize = 10f
        const val MinimumFontSize = 8f
        const val MaximumFontSize = 32f
        /**
         * The default legend shape is a plain string key, not an enum value.
         */
        const val DefaultShape = "circle"
    }

    object EmptyState {
        const val MinimumSpacing = 3f
        const val MinimumTitleFontSize = 8f
        const val MinimumDescriptionFontSize = 7f
        const val MinimumIconSize = 12f
        const val DescriptionLineLimit = 2
        const val IconSize = 26f
        const val TitleFontSize = 13f
        const val DescriptionFontSize = 11f
        const val Padding = 8f
        const val Spacing = 6f
    }

    object Plot {
        const val MinimumCanvasSize = 48f
        const val Spacing = 6f
        const val MinimumSpacing = 4f
    }

    object Axis {
        /**
         * Axis shows horizontal grid lines only, whereas Scatter below turns on both directions.
         */
        const val HorizontalGridVisible = true
        const val VerticalGridVisible = false
        const val MinimumTitleFontSize = 8f
        const val TitleFontSize = 11f
        const val MinimumLabelFontSize = 8f
        const val MaximumLabelFontSize = 32f
        const val LabelFontSize = 10f
        const val MaximumLineWidth = 8f
        const val GridWidth = 0.5f
        const val TickWidth = 1f
        const val LabelGap = 6f
        const val TickLength = 4f
    }

    object Cartesian {
        /**
         * Cartesian pairs an Int label-length cap with Float widths. LineWidth 2.5 and
         * ScatterRadius 4.5 sit inside their 0.5 to 8 and 1 to 16 ranges.
         */
        const val MaximumCategoryLabelLength = 12
        const val CategoryLabelWidthRatio = 4f
        const val MinimumCategoryLabelWidth = 42f
        const val LineWidth = 2.5f
        const val MinimumLineWidth = 0.5f
        const val MaximumLineWidth = 8f
        const val AreaOpacity = 0.18f
        const val SeriesOpacity = 1f
        const val BarGroupWidthRatio = 0.72f
        const val BarGap = 2f
        const val MinimumScatterRadius = 1f
        const val MaximumScatterRadius = 16f
        const val ScatterRadius = 4.5f
        const val DotRadius = 3f
        const val MinimumDotRadius = 1f
        const val ScatterStrokeWidthMultiplier = 2f
    }

    object Pie {
        const val MinimumLabelRadius = 55f
        const val LabelMinimumScaleFactor = 0.7f
        const val MinimumLabelFontSize = 8f
        const val MaximumLabelFontSize = 32f
        const val OuterRadiusRatio = 0.44f
        const val PercentageRadiusRatio = 0.63f
        /**
         * Pie keeps its inner-radius ratio, padding angle, label share and reference radius as
         * Double, and its other values as Float.
         */
        const val MaximumInnerRadiusRatio = 0.9
        const val MaximumPaddingAngle = 20.0
        const val MinimumLabelShare = 0.08
        const val ReferenceOuterRadius = 80.0
        const val LabelFontSize = 10f
    }

    object Radar {
        /**
         * DefaultRadiusTickCount 5 lies between the minimum of 2 and the maximum of 12 ticks.
         */
        const val MaximumRadiusTickCount = 12
        const val DefaultRadiusTickCount = 5
        const val MinimumRadiusTickCount = 2
        const val MinimumRadius = 4f
        const val MinimumSpacing = 4f
        const val MinimumLabelFontSize = 8f
        const val MinimumRadiusLabelFontSize = 7f
        const val MaximumLabelFontSize = 32f
        const val DefaultAngleMaxChars = 6
        const val AngleLabelFontSize = 10f
        const val RadiusLabelFontSize = 9f
        const val Spacing = 6f
        const val LabelGapRatio = 0.5f
        const val LabelOffsetRatio = 0.5f
        const val MaximumLabelMarginRatio = 0.25f
        const val PointRadius = 3f
        const val MinimumPointRadius = 1f
        const val MinimumLineWidth = 0.5f
        const val MaximumLineWidth = 8f
        const val GridWidth = 1f
        const val AxisWidth = 1f
        const val TickWidth = 1f
        const val TickHalfLength = 3f
        const val SeriesLineWidth = 2.2f
        const val SeriesFillOpacity = 0.16f
        const val TickLabelOffset = 5f
        const val MinimumTickLabelOffset = 3f
        const val MinimumLabelGap = 4f
    }

    object Radial {
        /**
         * The default start 90 and end -270 differ by exactly 360 degrees, which equals
         * MaximumSweepAngle.
         */
        const val DefaultStartAngle = 90.0
        const val DefaultEndAngle = -270.0
        const val MaximumSweepAngle = 360.0
        const val DefaultInnerRadius = 0.35
        const val DefaultOuterRadius = 0.9
        const val MinimumOuterRadius = 4f
        const val MinimumLabelFontSize = 8f
        const val LabelFontSize = 10f
        const val GridOpacity = 0.35f
        const val CustomBackgroundOpacity = 1f
        const val GridStrokeWidth = 1f
        const val GridCount = 4
        const val GapRatio = 0.04f
        const val PreferredGap = 2f
        const val MaximumGapShare = 0.25f
        const val BackgroundOpacity = 0.38f
        const val ValueFontRatio = 1.45f
        const val CompactValueFontRatio = 1.2f
        const val MinimumRadialSpan = 1f
        const val InsideLabelOffsetRatio = 0.45f
        const val NameOffsetRatio = 0.95f
        const val NameFontRatio = 0.85f
    }

    object Scatter {
        const val HorizontalGridVisible = true
        const val VerticalGridVisible = true
        /**
         * DefaultDotSize 6 sits inside the 0.1 to 32 dot-size range, and the area multipliers span
         * 0.35 to 4.
         */
        const val DefaultDotSize = 6f
        const val MinimumDotSize = 0.1f
        const val MaximumDotSize = 32f
        const val MinimumAreaMultiplier = 0.35f
        const val MaximumAreaMultiplier = 4f
        const val MinimumPointRadius = 2.5f
        const val PointOpacity = 1f
    }
}
