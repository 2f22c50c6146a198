/*
 * Layout contexts for BlockTypography; Doc and SlideTableCell have no style table.
 */
package top.role.android.ui.typography

enum class BlockTypographyProfile {
    Note,
    Doc,
    DocTableCell,
    Slide,
    SlideTableCell
}
