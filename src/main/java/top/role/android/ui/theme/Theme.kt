/*
 * Picks the Material 3 color scheme and wraps content in MaterialTheme with the shared Typography.
 * When dynamic colors are requested and the device runs API 31 or newer, the wallpaper-based
 * scheme from the platform is used. Otherwise the fixed dark or light brand scheme is used. The
 * chosen dark flag is also published through LocalTopRoleDarkTheme. Descendants can then tell
 * which mode is active even when the dynamic palette gives no hint of it.
 */
package top.role.android.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

/**
 * Composables read false here when they sit outside TopRoleTheme. Because the local is static, a
 * change to the provided value recomposes the whole subtree under the provider.
 */
internal val LocalTopRoleDarkTheme = staticCompositionLocalOf { false }

/**
 * Color roles not named here keep the defaults of darkColorScheme. Unlike the light scheme, this
 * one also sets surfaceVariant and outline.
 */
private val DarkColorScheme = darkColorScheme(
    primary = TopRolePrimaryDark,
    onPrimary = Color(0xFF003919),
    primaryContainer = TopRolePrimarySoftDark,
    onPrimaryContainer = Color(0xFFB7F5CC),
    secondary = TopRoleSecondaryDark,
    tertiary = TopRoleTertiaryDark,
    background = Color(0xFF111612),
    onBackground = Color(0xFFE3E9E3),
    surface = Color(0xFF111612),
    onSurface = Color(0xFFE3E9E3),
    surfaceVariant = Color(0xFF414A43),
    onSurfaceVariant = Color(0xFFC1CAC2),
    outline = Color(0xFF8B958D)
)

/**
 * Roles not named here, such as surfaceVariant and outline, keep the lightColorScheme defaults.
 */
private val LightColorScheme = lightColorScheme(
    primary = TopRolePrimary,
    onPrimary = Color(0xFFFFFFFF),
    primaryContainer = Color(0xFFDFF5E6),
    onPrimaryContainer = Color(0xFF00210B),
    secondary = TopRoleSecondary,
    secondaryContainer = Color(0xFFDFF5E6),
    onSecondaryContainer = Color(0xFF003919),
    tertiary = TopRoleTertiary,
    background = Color(0xFFFFFBFE),
    onBackground = Color(0xFF1C1B1F),
    surface = Color(0xFFFFFBFE),
    onSurface = Color(0xFF1C1B1F)
)

/**
 * Если [dynamicColor] = true и устройство Android 12+ (API 31), используем
 * Material You динамическую палитру. Иначе — брендовая.
 */
@Composable
fun TopRoleTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    // Dynamic colors are checked first, so they override both brand schemes. Below API 31 the flag
    // is ignored and selection falls through to darkTheme.
    val colorScheme = when {
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            // The context is read only in this branch because only the dynamic scheme builders
            // need it.
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }
        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }

    // The dark flag is provided outside MaterialTheme, so content sees both the flag and the color
    // scheme.
    CompositionLocalProvider(LocalTopRoleDarkTheme provides darkTheme) {
        MaterialTheme(
            colorScheme = colorScheme,
            typography = Typography,
            content = content
        )
    }
}
