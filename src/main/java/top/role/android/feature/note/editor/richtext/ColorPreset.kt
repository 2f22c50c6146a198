/*
 * Pairs a display name with a hex color string for presets.
 */
package top.role.android.feature.note.editor.richtext

internal data class ColorPreset(val name: String, val hex: String)
