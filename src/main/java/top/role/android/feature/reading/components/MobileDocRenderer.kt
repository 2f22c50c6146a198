/*
 * Turns a document's ordered block list into Compose layout, with one view per block.
 * MobileDocRenderer stacks the blocks in a column and hands each one to MobileRenderBlockView,
 * which picks a view based on the block's type. The per-type views take text styles and spacing
 * from LocalDocReadingTypography and fixed sizes from DocReaderStyle. Blocks with text pass their
 * inlines to MobileInlineText, along with the resolved alignment and the reader's font scale. The
 * chart runtime map passes unchanged from the top level down to the chart and disclosure views.
 */
package top.role.android.feature.reading.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.role.android.core.model.chart.MobileChartRuntime
import top.role.android.core.model.content.MobileChartBlock
import top.role.android.core.model.content.MobileCodeBlock
import top.role.android.core.model.content.MobileDisclosureBlock
import top.role.android.core.model.content.MobileDividerBlock
import top.role.android.core.model.content.MobileImageBlock
import top.role.android.core.model.content.MobileImageFigureBlock
import top.role.android.core.model.content.MobileListBlock
import top.role.android.core.model.content.MobileQuoteBlock
import top.role.android.core.model.content.MobileRenderBlock
import top.role.android.core.model.content.MobileRenderDoc
import top.role.android.core.model.content.MobileSoftBreakBlock
import top.role.android.core.model.content.MobileTableBlock
import top.role.android.core.model.content.MobileTextBlock
import top.role.android.ui.typography.DocReaderStyle
import top.role.android.ui.typography.LocalDocReadingTypography

/**
 * Renders every block of the document top to bottom, with the typography's block spacing between
 * blocks and no extra spacing before the first block or after the last.
 */
@Composable
fun MobileDocRenderer(
    renderDoc: MobileRenderDoc,
    modifier: Modifier = Modifier,
    charts: Map<String, MobileChartRuntime> = emptyMap(),
) {
    val typography = LocalDocReadingTypography.current
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(typography.blockSpacing),
    ) {
        // Each block is wrapped in key(block.id), so Compose ties its state and position to the
        // block's id rather than its index when blocks are inserted, removed or reordered.
        renderDoc.blocks.forEach { block ->
            key(block.id) {
                MobileRenderBlockView(
                    block = block,
                    charts = charts,
                )
            }
        }
    }
}

/**
 * Wraps one block in a full-width box aligned to the top start and sends it to the view that
 * matches its concrete type.
 */
@Composable
fun MobileRenderBlockView(
    block: MobileRenderBlock,
    modifier: Modifier = Modifier,
    charts: Map<String, MobileChartRuntime> = emptyMap(),
) {
    Box(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopStart,
    ) {
        // A chart block gets only the runtime stored under its chartId, or null if the map has no
        // such entry, while a disclosure block gets the whole map.
        when (block) {
            is MobileTextBlock -> MobileTextBlockView(block)
            is MobileQuoteBlock -> MobileQuoteBlockView(block)
            is MobileListBlock -> MobileListBlockView(block)
            is MobileImageBlock -> MobileImageBlockView(block)
            is MobileImageFigureBlock -> MobileImageFigureBlockView(block)
            is MobileCodeBlock -> MobileCodeBlockView(block)
            is MobileTableBlock -> MobileTableBlockView(block)
            is MobileChartBlock -> MobileChartBlockView(block, charts[block.chartId])
            is MobileDisclosureBlock -> MobileDisclosureBlockView(block, charts)
            is MobileDividerBlock -> MobileDividerBlockView(block)
            is MobileSoftBreakBlock -> MobileSoftBreakBlockView(block)
        }
    }
}

/**
 * Chooses the style from role: "heading" uses heading(level), "caption" uses caption, and any
 * other role, including null, uses body.
 */
@Composable
private fun MobileTextBlockView(block: MobileTextBlock) {
    val typography = LocalDocReadingTypography.current
    // A missing level counts as 1, so a heading without a level gets the level-1 style and top
    // spacing.
    val level = block.level?.toInt() ?: 1
    val style = when (block.role) {
        "heading" -> typography.heading(level)
        "caption" -> typography.caption
        else -> typography.body
    }
    val modifier = Modifier
        .fillMaxWidth()
        .padding(
            top = if (block.role == "heading") {
                DocReaderStyle.headingTopSpacing(level)
            } else {
                DocReaderStyle.paragraphTopSpacing
            },
        )

    val textAlign = resolveMobileTextAlign(block.align)
    // Text counts as visible only when the block is not flagged empty and at least one inline has
    // non-empty text; a block made only of empty inlines falls to the blank branch.
    val hasVisibleInlineText = block.empty != true && block.inlines.any { it.text.isNotEmpty() }
    if (hasVisibleInlineText) {
        MobileInlineText(
            inlines = block.inlines,
            modifier = modifier,
            style = style,
            textAlign = textAlign,
            fontScale = typography.fontScale,
        )
    } else {
        // A single space in the chosen style keeps the empty block one line tall, so blank
        // paragraphs and headings still take up vertical space.
        Text(
            text = " ",
            modifier = modifier,
            style = style,
            textAlign = textAlign,
        )
    }
}

/**
 * Draws the quote as a rounded, tinted row with a thin accent bar on the left, followed by the
 * quote text.
 */
@Composable
private fun MobileQuoteBlockView(block: MobileQuoteBlock) {
    val typography = LocalDocReadingTypography.current
    // IntrinsicSize.Min sets the row height to its content's minimum intrinsic height, which lets
    // the bar's fillMaxHeight stretch exactly as tall as the text.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min)
            .background(
                color = MaterialTheme.colorScheme.surfaceContainerLow,
                shape = RoundedCornerShape(DocReaderStyle.quoteCornerRadius),
            )
            .padding(
                horizontal = DocReaderStyle.quotePaddingHorizontal,
                vertical = DocReaderStyle.quotePaddingVertical,
            ),
        verticalAlignment = Alignment.Top,
    ) {
        Box(
            modifier = Modifier
                .width(DocReaderStyle.quoteIndicatorWidth)
                .fillMaxHeight()
                .background(
                    color = MaterialTheme.colorScheme.primary.copy(alpha = 0.45f),
                    shape = RoundedCornerShape(DocReaderStyle.quoteIndicatorCornerRadius),
                ),
        )
        Spacer(modifier = Modifier.width(DocReaderStyle.quoteContentSpacing))
        // weight(1f) gives the text all the width left after the bar and spacer, so long lines
        // wrap inside the quote.
        MobileInlineText(
            inlines = block.inlines,
            modifier = Modifier.weight(1f),
            style = typography.quote,
            textAlign = resolveMobileTextAlign(block.align),
            fontScale = typography.fontScale,
        )
    }
}

/**
 * Builds each item's marker, then lays out the marker and text in a row indented by the item's
 * level.
 */
@Composable
private fun MobileListBlockView(block: MobileListBlock) {
    val typography = LocalDocReadingTypography.current
    val textStyle = typography.list
    // Maps each indent level to the last number given out at that level; the map is rebuilt on
    // every composition, so numbering always starts again from the first item.
    val counters = mutableMapOf<Int, Int>()
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(DocReaderStyle.listItemSpacing),
    ) {
        block.items.forEach { item ->
            val indent = (item.indent ?: 0).toInt().coerceAtLeast(0)
            val marker = when (block.listKind) {
                "numbered" -> {
                    // Returning to a shallower level restarts numbering of deeper levels.
                    counters.keys.filter { it > indent }.forEach { counters.remove(it) }
                    // For example, indents 0,0,1,1,0,1 produce 1., 2., 1., 2., 3., 1.: going back
                    // to level 0 removes level 1's counter, so the last item starts again at 1.
                    val next = (counters[indent] ?: 0) + 1
                    counters[indent] = next
                    "$next."
                }
                "todo" -> if (item.checked == true) "☑" else "☐"
                else -> "•"
            }
            // Items are keyed by their own id within the list's column.
            key(item.id) {
                // Visual indentation stops at four steps, but numbering still tracks the real
                // depth: an item at indent 6 is placed like indent 4 and keeps its own counter.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = DocReaderStyle.listIndentWidth * indent.coerceAtMost(4)),
                    verticalAlignment = Alignment.Top,
                ) {
                    // widthIn(min) lines up the item text across markers of different widths, such
                    // as "9." and "10.".
                    Text(
                        text = marker,
                        modifier = Modifier
                            .widthIn(min = DocReaderStyle.listMarkerMinWidth)
                            .padding(end = DocReaderStyle.listMarkerSpacing),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = textStyle,
                    )
                    if (item.inlines.any { it.text.isNotEmpty() }) {
                        MobileInlineText(
                            inlines = item.inlines,
                            modifier = Modifier.weight(1f),
                            style = textStyle,
                            textAlign = resolveMobileTextAlign(block.align),
                            fontScale = typography.fontScale,
                        )
                    } else {
                        // An item with no non-empty inline still shows one blank line in the list
                        // style, so its marker stays on a line of normal height.
                        Text(
                            text = " ",
                            modifier = Modifier.weight(1f),
                            style = textStyle,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Spacing before and after the divider is used only when it is a finite, non-negative number, and
 * it is capped at 48dp: 60 becomes 48dp, while -5, NaN or null become 0dp.
 */
@Composable
private fun MobileDividerBlockView(block: MobileDividerBlock) {
    val topSpacing = block.spacingBefore?.takeIf { it.isFinite() && it >= 0.0 }
        ?.coerceAtMost(48.0)?.toFloat()?.dp ?: 0.dp
    val bottomSpacing = block.spacingAfter?.takeIf { it.isFinite() && it >= 0.0 }
        ?.coerceAtMost(48.0)?.toFloat()?.dp ?: 0.dp
    HorizontalDivider(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = topSpacing, bottom = bottomSpacing),
        thickness = DocReaderStyle.dividerThickness,
        color = MaterialTheme.colorScheme.outlineVariant,
    )
}

/**
 * Adds only vertical space across the full width, with no content.
 */
@Composable
private fun MobileSoftBreakBlockView(block: MobileSoftBreakBlock) {
    Spacer(
        modifier = Modifier
            .fillMaxWidth()
            .height(
                if (block.isInline == true) {
                    // isInline must be exactly true to get the inline height; null or false use
                    // softBreakHeight.
                    DocReaderStyle.inlineSoftBreakHeight
                } else {
                    DocReaderStyle.softBreakHeight
                },
            ),
    )
}
