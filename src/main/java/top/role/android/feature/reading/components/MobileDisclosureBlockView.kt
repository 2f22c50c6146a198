/*
 * Renders a collapsible section whose header row, holding an arrow icon and a title, flips a saved
 * expanded flag when tapped. While expanded, the block's children are drawn in order through
 * MobileRenderBlockView, and each child receives the same charts map. The expanded flag survives
 * recomposition and saved-state restore. Sizes, padding and corner radius come from
 * DocReaderStyle, and text styles come from LocalDocReadingTypography.
 */
package top.role.android.feature.reading.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import top.role.android.core.model.chart.MobileChartRuntime
import top.role.android.core.model.content.MobileDisclosureBlock
import top.role.android.ui.typography.DocReaderStyle
import top.role.android.ui.typography.LocalDocReadingTypography

@Composable
fun MobileDisclosureBlockView(
    block: MobileDisclosureBlock,
    charts: Map<String, MobileChartRuntime>,
    modifier: Modifier = Modifier
) {
    val typography = LocalDocReadingTypography.current
    // The block id and defaultOpen act as keys, so a change to either one discards the saved flag
    // and starts again from the new default; a null defaultOpen starts collapsed because only an
    // exact true opens it.
    var isExpanded by rememberSaveable(block.id, block.defaultOpen) {
        mutableStateOf(block.defaultOpen == true)
    }
    val shape = RoundedCornerShape(DocReaderStyle.disclosureCornerRadius)

    // Clip comes before background, so the surface colour, and the header's click ripple inside
    // it, stay within the rounded corners.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(MaterialTheme.colorScheme.surfaceContainerLow)
    ) {
        // Clickable sits before padding, so the whole padded header is the tap target; the click
        // label names the action a tap will perform, which is collapse while open and expand while
        // closed.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(
                    role = Role.Button,
                    onClickLabel = if (isExpanded) "收起内容" else "展开内容",
                    onClick = { isExpanded = !isExpanded }
                )
                .padding(
                    horizontal = DocReaderStyle.disclosureHeaderHorizontalPadding,
                    vertical = DocReaderStyle.disclosureHeaderVerticalPadding
                ),
            horizontalArrangement = Arrangement.spacedBy(DocReaderStyle.disclosureHeaderSpacing),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon has no content description because the row's click label already tells
            // accessibility services the current state.
            Icon(
                imageVector = if (isExpanded) Icons.Default.KeyboardArrowDown else Icons.Default.KeyboardArrowRight,
                contentDescription = null,
                modifier = Modifier.size(DocReaderStyle.disclosureIndicatorSize),
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // A title with no inlines, or with only blank text, falls back to a fixed placeholder,
            // so the header is never empty; weight(1f) gives the title all the width the icon
            // leaves.
            if (block.title.inlines.isEmpty() || block.title.inlines.all { it.text.isBlank() }) {
                Text(
                    text = "折叠内容",
                    modifier = Modifier.weight(1f),
                    style = typography.disclosureTitle
                )
            } else {
                MobileInlineText(
                    inlines = block.title.inlines,
                    modifier = Modifier.weight(1f),
                    style = typography.disclosureTitle,
                    fontScale = typography.fontScale
                )
            }
        }

        // An expanded block with no children draws nothing under the header, which avoids an empty
        // padded area.
        if (isExpanded && block.children.isNotEmpty()) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = DocReaderStyle.disclosureContentHorizontalPadding,
                        end = DocReaderStyle.disclosureContentHorizontalPadding,
                        top = DocReaderStyle.disclosureContentTopPadding,
                        bottom = DocReaderStyle.disclosureContentBottomPadding
                    ),
                verticalArrangement = Arrangement.spacedBy(typography.disclosureContentSpacing)
            ) {
                // Each child is wrapped in key(child.id) so its composition state follows its id
                // when the list is reordered, instead of following its position.
                block.children.forEach { child ->
                    key(child.id) {
                        MobileRenderBlockView(
                            block = child,
                            charts = charts
                        )
                    }
                }
            }
        }
    }
}
