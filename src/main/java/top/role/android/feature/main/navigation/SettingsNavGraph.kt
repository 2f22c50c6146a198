/*
 * Registers the settings destination. The preference values come from the caller and each change
 * goes back out through its lambda; the terms and privacy links are the caller's too, so this
 * graph needs no navController.
 */
package top.role.android.feature.main.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

import top.role.android.app.navigation.SettingsRoute
import top.role.android.core.preferences.AppAppearance
import top.role.android.core.preferences.DocReadingPreset
import top.role.android.core.preferences.WeekStart
import top.role.android.feature.settings.SettingsScreen

internal fun NavGraphBuilder.settingsNavGraph(
    appearance: AppAppearance,
    weekStart: WeekStart,
    docReadingPreset: DocReadingPreset,
    onAppearanceChange: (AppAppearance) -> Unit,
    onWeekStartChange: (WeekStart) -> Unit,
    onDocReadingPresetChange: (DocReadingPreset) -> Unit,
    appVersion: String,
    onOpenTerms: () -> Unit,
    onOpenPrivacy: () -> Unit,
) {
    composable(SettingsRoute.route) {
        SettingsScreen(
            appearance = appearance,
            weekStart = weekStart,
            docReadingPreset = docReadingPreset,
            onAppearanceChange = onAppearanceChange,
            onWeekStartChange = onWeekStartChange,
            onDocReadingPresetChange = onDocReadingPresetChange,
            versionName = appVersion,
            onOpenTerms = onOpenTerms,
            onOpenPrivacy = onOpenPrivacy,
        )
    }
}
