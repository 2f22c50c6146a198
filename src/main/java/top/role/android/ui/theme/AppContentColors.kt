/*
 * Turns a color string from remote content into a Compose Color, choosing light or dark values for
 * named toolbar tokens. A value is first matched against the var(--name, fallback) form. The name
 * is then looked up in the text table and after that the background table. Only when neither table
 * has it is the fallback or raw string parsed as a color. Blank, unknown or unparseable input
 * gives null, so callers keep their own default.
 */
package top.role.android.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import kotlin.text.Regex

object AppContentColors {
    private val textColors = mapOf(
        "toolbar-text-color-1" to AdaptiveToken(Color(0xFF111827), Color(0xFFF9FAFB)),
        "toolbar-text-color-2" to AdaptiveToken(Color(0xFF4B5563), Color(0xFFD1D5DB)),
        "toolbar-text-color-3" to AdaptiveToken(Color(0xFFDC2626), Color(0xFFF87171)),
        "toolbar-text-color-4" to AdaptiveToken(Color(0xFFEA580C), Color(0xFFFB923C)),
        "toolbar-text-color-5" to AdaptiveToken(Color(0xFFCA8A04), Color(0xFFFACC15)),
        "toolbar-text-color-6" to AdaptiveToken(Color(0xFF16A34A), Color(0xFF4ADE80)),
        "toolbar-text-color-7" to AdaptiveToken(Color(0xFF2563EB), Color(0xFF60A5FA)),
        "toolbar-text-color-8" to AdaptiveToken(Color(0xFF7C3AED), Color(0xFFA78BFA)),
    )
    private val backgroundColors = mapOf(
        "toolbar-bg-color-1" to AdaptiveToken(Color(0xFFF3F4F6), Color(0xFF374151)),
        "toolbar-bg-color-2" to AdaptiveToken(Color(0xFFFEE2E2), Color(0xFF7F1D1D)),
        "toolbar-bg-color-3" to AdaptiveToken(Color(0xFFFFEDD5), Color(0xFF7C2D12)),
        "toolbar-bg-color-4" to AdaptiveToken(Color(0xFFFEF3C7), Color(0xFF713F12)),
        "toolbar-bg-color-5" to AdaptiveToken(Color(0xFFDCFCE7), Color(0xFF14532D)),
        "toolbar-bg-color-6" to AdaptiveToken(Color(0xFFDBEAFE), Color(0xFF1E3A8A)),
        "toolbar-bg-color-7" to AdaptiveToken(Color(0xFFEDE9FE), Color(0xFF4C1D95)),
        "toolbar-bg-color-8" to AdaptiveToken(Color(0xFFFCE7F3), Color(0xFF831843)),
    )
    /**
     * Group 1 holds the property name with its leading dashes and group 2 an optional fallback.
     * For example, "var(--toolbar-text-color-3, #f00)" gives "--toolbar-text-color-3" and "#f00".
     */
    private val cssVariableRegex = Regex("""^var\(\s*(--[^,\s)]+)(?:\s*,\s*([^)]+))?\s*\)$""")

    /**
     * Reads the dark flag from LocalTopRoleDarkTheme, so this overload works only inside
     * composition. Code outside composition uses the two-argument form.
     */
    @Composable
    fun resolve(raw: String?): Color? = resolve(raw, LocalTopRoleDarkTheme.current)

    fun resolve(raw: String?, isDark: Boolean): Color? {
        val trimmed = raw?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        val cssVariable = cssVariableRegex.matchEntire(trimmed)
        if (cssVariable != null) {
            val token = cssVariable.groupValues[1].removePrefix("--")
            // groupValues yields an empty string when no fallback was written, and parseColor
            // turns that into null.
            val fallback = cssVariable.groupValues[2].trim()
            return resolveToken(token, isDark) ?: parseColor(fallback)
        }
        // Bare names work with or without leading dashes, such as "toolbar-bg-color-2" or
        // "--toolbar-bg-color-2". Any other text goes to parseColor.
        return resolveToken(trimmed.removePrefix("--"), isDark) ?: parseColor(trimmed)
    }

    private fun resolveToken(token: String, isDark: Boolean): Color? {
        // Keys are matched case-insensitively. The two tables share no keys, so the lookup order
        // never changes the result.
        val value = textColors[token.trim().lowercase()] ?: backgroundColors[token.trim().lowercase()] ?: return null
        return if (isDark) value.dark else value.light
    }

    private fun parseColor(raw: String): Color? {
        val value = raw.trim()
        if (value.isEmpty()) return null
        // Expand short "#RGB" notation to "#RRGGBB"
        val expanded = if (value.startsWith("#") && value.length == 4) {
            "#" + value.drop(1).map { "$it$it" }.joinToString("")
        } else {
            value
        }
        // parseColor throws IllegalArgumentException for formats it does not accept, and that
        // becomes null here.
        return try {
            Color(android.graphics.Color.parseColor(expanded))
        } catch (_: IllegalArgumentException) {
            null
        }
    }

    /**
     * Holds one color per theme, and resolveToken picks one by the isDark flag.
     */
    private data class AdaptiveToken(
        val light: Color,
        val dark: Color,
    )
}
