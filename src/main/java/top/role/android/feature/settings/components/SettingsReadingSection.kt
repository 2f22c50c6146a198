/*
 * Renders a settings section where the user picks a document-reading typography preset from a row
 * of cards and sees a live sample of the chosen one. SettingsReadingSection holds no state: it
 * gets the current preset and reports taps through onPresetChange, so the caller owns the
 * selection and must pass the new value back before anything redraws. Both the option cards and
 * the preview build a DocReadingTypography from a preset. The cards scale their sample glyphs and
 * bars by its fontScale, while the preview renders real text with its heading and body styles.
 */
package top.role.android.feature.settings.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.outlined.MenuBook
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import top.role.android.core.preferences.DocReadingPreset
import top.role.android.feature.components.PageSection
import top.role.android.ui.typography.DocReadingTypography

@Composable
fun SettingsReadingSection(
    preset: DocReadingPreset,
    onPresetChange: (DocReadingPreset) -> Unit
) {
    PageSection(title = "阅读") {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Icon(
                    imageVector = Icons.Outlined.MenuBook,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
                Text(
                    text = "文档排版",
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleMedium
                )
            }

            // selectableGroup marks the row as one radio group for accessibility services, pairing
            // with the Role.RadioButton set on each card.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .selectableGroup(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Each enum entry gets one card, in declaration order. weight(1f) gives every card
                // an equal share of the width, so adding entries narrows all of them. Tapping the
                // card that is already selected does not call onPresetChange, so the callback
                // fires only on a real change.
                DocReadingPreset.entries.forEach { item ->
                    ReadingPresetOption(
                        preset = item,
                        selected = item == preset,
                        onClick = { if (item != preset) onPresetChange(item) },
                        modifier = Modifier.weight(1f)
                    )
                }
            }

            // The preview and the description below follow the preset argument, not the last
            // tapped card, so they change only after the caller supplies the new preset.
            ReadingTypographyPreview(preset = preset)

            Text(
                text = preset.description,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )

            Text(
                text = "仅应用于文档阅读，不影响其他功能的界面字号。",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}

/**
 * Draws one preset card. The selected flag drives the border width and colour, the accent colour
 * on "Aa" and the title, the title weight, and the check icon.
 */
@Composable
private fun ReadingPresetOption(
    preset: DocReadingPreset,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Keyed on preset, so the typography object is rebuilt only when this card's preset changes,
    // not on every recomposition.
    val typography = remember(preset) { DocReadingTypography(preset) }
    val accent = MaterialTheme.colorScheme.primary
    val sampleLineColor = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.35f)
    val cardShape = RoundedCornerShape(10.dp)

    // Clipping before selectable keeps the press ripple inside the rounded shape. The bottom
    // padding comes after selectable, so it stays inside the touch area.
    Column(
        modifier = modifier
            .clip(cardShape)
            .selectable(
                selected = selected,
                role = Role.RadioButton,
                onClick = onClick
            )
            .padding(bottom = 4.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Height is derived from width. For example, a 95dp-wide card gets a 100dp-tall tile, with
        // a 10dp inset for the sample content.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(0.95f)
                .clip(cardShape)
                .background(MaterialTheme.colorScheme.surfaceContainerLowest)
                .border(
                    width = if (selected) 1.5.dp else 1.dp,
                    color = if (selected) accent else MaterialTheme.colorScheme.outlineVariant,
                    shape = cardShape
                )
                .padding(10.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Gaps, glyph size and bar thickness all multiply by fontScale. For example, a
            // fontScale of 1.2 gives 6dp gaps, 28.8sp "Aa" and 4.8dp bars, so the tiles visibly
            // differ between presets.
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(5.dp * typography.fontScale),
                horizontalAlignment = Alignment.Start
            ) {
                // softWrap false with maxLines 1 keeps "Aa" on a single line even when a large
                // scale overflows a narrow card.
                Text(
                    text = "Aa",
                    color = if (selected) accent else MaterialTheme.colorScheme.onSurface,
                    softWrap = false,
                    maxLines = 1,
                    style = MaterialTheme.typography.titleLarge.copy(
                        fontSize = 24.sp * typography.fontScale,
                        fontWeight = FontWeight.SemiBold
                    )
                )
                ReadingSampleLine(
                    widthFraction = 1f,
                    height = 4.dp * typography.fontScale,
                    color = sampleLineColor
                )
                ReadingSampleLine(
                    widthFraction = 1f,
                    height = 4.dp * typography.fontScale,
                    color = sampleLineColor
                )
                // The shorter third bar makes the sample read as the last line of a paragraph.
                ReadingSampleLine(
                    widthFraction = 0.65f,
                    height = 4.dp * typography.fontScale,
                    color = sampleLineColor
                )
            }
            // Box draws its children in order, so the check icon sits on top of the sample content
            // in the bottom-right corner, inside the 10dp padding.
            if (selected) {
                Icon(
                    imageVector = Icons.Filled.CheckCircle,
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .size(16.dp),
                    tint = accent
                )
            }
        }
        Text(
            text = preset.title,
            color = if (selected) accent else MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelLarge,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal
        )
    }
}

/**
 * Draws one placeholder text bar. widthFraction is a share of the parent's width, so 0.65f covers
 * 65% of the tile's inner width.
 */
@Composable
private fun ReadingSampleLine(
    widthFraction: Float,
    height: Dp,
    color: Color
) {
    Box(
        modifier = Modifier
            .fillMaxWidth(widthFraction)
            .height(height)
            .background(color, RoundedCornerShape(2.dp))
    )
}

/**
 * Shows a heading and a paragraph styled with the preset's own typography, unlike the cards, which
 * only scale generic shapes.
 */
@Composable
private fun ReadingTypographyPreview(
    preset: DocReadingPreset,
    modifier: Modifier = Modifier
) {
    // Same keyed remember as in the cards, so switching presets rebuilds the typography once.
    val typography = remember(preset) { DocReadingTypography(preset) }
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(
                MaterialTheme.colorScheme.surfaceContainerLowest,
                RoundedCornerShape(12.dp)
            )
            .padding(14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "排版预览",
            modifier = Modifier.padding(bottom = 12.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall
        )
        // Uses the typography's heading style with argument 2, so the heading's size and weight
        // come from the preset.
        Text("阅读与思考", style = typography.heading(2))
        Text(
            text = "阅读不仅是获取信息的过程，也是我们理解世界、形成独立认知的一种方式。",
            modifier = Modifier.padding(top = typography.blockSpacing),
            style = typography.body
        )
    }
}
