/*
 * The rich-text toolbar's drop-down menus; the toolbar keeps at most one of them open.
 */
package top.role.android.feature.note.editor.richtext

enum class RichToolMenuType {
    Paragraph,
    List,
    Color,
    More,
}
