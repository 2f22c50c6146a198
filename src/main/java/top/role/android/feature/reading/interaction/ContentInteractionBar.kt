/*
 * Renders a reading-screen action row: like and rating actions grouped on the left, and optional
 * report and block-user buttons pushed to the right. ContentInteractionBar reads everything it
 * shows from ContentInteractionUiState and sends every tap back through the callbacks. The only
 * state it holds itself is whether the rating menu is open. InteractionAction draws the shared
 * icon-plus-label button, and formatRatingStats builds the rating label.
 */
package top.role.android.feature.reading.interaction

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material.icons.outlined.Block
import androidx.compose.material.icons.outlined.Flag
import androidx.compose.material.icons.outlined.Star
import androidx.compose.material.icons.outlined.ThumbUp
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import java.util.Locale

@Composable
fun ContentInteractionBar(
    state: ContentInteractionUiState,
    canReport: Boolean,
    canBlockUser: Boolean,
    onLike: () -> Unit,
    onRate: (Double) -> Unit,
    onReport: () -> Unit,
    onBlock: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Stays local because only the rating button opens this menu and only the menu closes it; the
    // rating value itself always comes from state.
    var showMenu by remember { mutableStateOf(false) }

    // SpaceBetween keeps the like/rating group at the start and the report/block group at the end,
    // whatever either group contains.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (state.showsLikes) {
                InteractionAction(
                    imageVector = if (state.myLiked) Icons.Filled.ThumbUp else Icons.Outlined.ThumbUp,
                    contentDescription = if (state.myLiked) "取消点赞" else "点赞",
                    selected = state.myLiked,
                    enabled = state.canLike,
                    text = if (state.showsLikeCount) state.likeCount.toString() else null,
                    onClick = onLike,
                )
            }

            if (state.showsRatings) {
                // The Box wraps the star button so the DropdownMenu opens anchored to that button.
                Box(contentAlignment = Alignment.TopStart) {
                    InteractionAction(
                        imageVector = if (state.myRating != null) Icons.Filled.Star else Icons.Outlined.Star,
                        contentDescription = "评分",
                        selected = state.myRating != null,
                        enabled = state.canRate,
                        text = if (state.showsRatingStats && state.ratingAvg != null) {
                            formatRatingStats(state.ratingAvg, state.ratingScale)
                        } else {
                            null
                        },
                        onClick = { showMenu = true },
                    )
                    DropdownMenu(expanded = showMenu, onDismissRequest = { showMenu = false }) {
                        // The scale is truncated to whole steps: 5.0 gives items 1 to 5, 4.5 gives
                        // 1 to 4, and a scale below 1 gives an empty menu.
                        for (rate in 1..state.ratingScale.toInt()) {
                            val value = rate.toDouble()
                            DropdownMenuItem(
                                text = {
                                    Text(
                                        if (state.myRating == value) {
                                            "★ ${value.toInt()} 分（当前）"
                                        } else {
                                            "★ ${value.toInt()} 分"
                                        },
                                    )
                                },
                                onClick = {
                                    showMenu = false
                                    onRate(value)
                                },
                                enabled = state.canRate,
                            )
                        }
                    }
                }
            }
        }
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            if (canReport) {
                IconButton(onClick = onReport) {
                    Icon(imageVector = Icons.Outlined.Flag, contentDescription = "举报")
                }
            }
            if (canBlockUser) {
                IconButton(onClick = onBlock) {
                    Icon(imageVector = Icons.Outlined.Block, contentDescription = "屏蔽用户")
                }
            }
        }
    }
}

@Composable
private fun InteractionAction(
    imageVector: ImageVector,
    contentDescription: String,
    selected: Boolean,
    enabled: Boolean,
    text: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The icon and the label share one tint, so a liked or rated action is highlighted as a single
    // unit.
    val tint =
        if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
    // The 48dp minimum keeps the touch target usable even when there is no label. Clipping before
    // clickable gives the ripple the rounded shape. Padding after clickable puts the padding
    // inside the tappable area.
    Row(
        modifier =
            modifier
                .widthIn(min = 48.dp)
                .heightIn(min = 48.dp)
                .clip(RoundedCornerShape(8.dp))
                .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
                .padding(horizontal = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(imageVector = imageVector, contentDescription = contentDescription, tint = tint)
        if (text != null) {
            Text(
                text = text,
                color = tint,
                softWrap = false,
                maxLines = 1,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * For example, an average of 4.26 on a 5.0 scale gives "4.3(5)". The number in brackets is the
 * truncated scale, not a count. Locale.ROOT keeps the decimal separator a dot whatever the device
 * locale. The result is null only when ratingAvg is null.
 */
private fun formatRatingStats(
    ratingAvg: Double?,
    ratingScale: Double,
): String? =
    ratingAvg?.let { String.format(Locale.ROOT, "%.1f(%d)", it, ratingScale.toInt()) }
