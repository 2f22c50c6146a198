/*
 * Renders the settings page as a stateless list. The current appearance, week start and reading
 * preset arrive as parameters, and each change goes back only through the matching callback, so
 * the caller must supply the updated value before the UI reflects it.
 */
package top.role.android.feature.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.role.android.core.preferences.AppAppearance
import top.role.android.core.preferences.DocReadingPreset
import top.role.android.core.preferences.WeekStart
import top.role.android.feature.account.components.AccountPreferencesSection
import top.role.android.feature.settings.components.SettingsAboutSection
import top.role.android.feature.settings.components.SettingsReadingSection

@Composable
fun SettingsScreen(
    appearance: AppAppearance,
    weekStart: WeekStart,
    docReadingPreset: DocReadingPreset,
    onAppearanceChange: (AppAppearance) -> Unit,
    onWeekStartChange: (WeekStart) -> Unit,
    onDocReadingPresetChange: (DocReadingPreset) -> Unit,
    versionName: String,
    onOpenTerms: () -> Unit,
    onOpenPrivacy: () -> Unit
) {
    // PaddingValues(20.dp, 20.dp) gives 20dp of horizontal and 20dp of vertical padding, and
    // spacedBy puts 24dp between consecutive items.
    LazyColumn(
        modifier = Modifier,
        contentPadding = PaddingValues(20.dp, 20.dp),
        verticalArrangement = Arrangement.spacedBy(24.dp)
    ) {
        item {
            AccountPreferencesSection(
                appearance = appearance,
                weekStart = weekStart,
                onAppearanceChange = onAppearanceChange,
                onWeekStartChange = onWeekStartChange
            )
        }
        item {
            SettingsReadingSection(
                preset = docReadingPreset,
                onPresetChange = onDocReadingPresetChange
            )
        }
        // versionName and both link callbacks are passed through unchanged, so navigation to terms
        // or privacy is left entirely to the caller.
        item {
            SettingsAboutSection(
                versionName = versionName,
                onOpenTerms = onOpenTerms,
                onOpenPrivacy = onOpenPrivacy
            )
        }
        // With the 24dp gap and 20dp bottom padding, this spacer leaves 60dp below the About
        // section.
        item { Spacer(modifier = Modifier.height(16.dp)) }
    }
}
