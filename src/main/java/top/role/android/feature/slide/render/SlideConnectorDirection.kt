/*
 * Lists the four axis-aligned directions a slide connector can run.
 */
package top.role.android.feature.slide.render

internal enum class SlideConnectorDirection {
    LeftToRight,
    RightToLeft,
    TopToBottom,
    BottomToTop,
}
