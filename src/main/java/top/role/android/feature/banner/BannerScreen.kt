/*
 * Shows one banner at a time from a repository-backed view model as a bordered card, rotating
 * through the items every six seconds and letting the user step backward or forward. A remembered
 * factory feeds viewModel, start is launched once per model instance, and uiState is collected
 * with lifecycle awareness. Nothing is drawn while loading or when the list is empty. A single
 * remembered index is shared by the timer and both buttons, and tapping the call-to-action passes
 * its link to onClick.
 */
package top.role.android.feature.banner

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.delay

@Composable
fun BannerScreen(repository: BannerRepository, onClick: (String) -> Unit) {
    // Keyed on the repository so recompositions reuse the same factory; viewModel only consults it
    // when no model exists yet for the current owner.
    val factory = remember(repository) {
        BannerViewModelFactory(
            repository = repository
        )
    }
    val model: BannerViewModel = viewModel(factory = factory)
    // Keyed on the model, so start runs when this model enters composition and again if it is
    // replaced.
    LaunchedEffect(model) {
        model.start()
    }
    val state by model.uiState.collectAsStateWithLifecycle()
    val items = state.items

    if (state.isLoading || items.isEmpty()) return

    // 循环轮播：6s 自动切换，支持前后手动切换
    val indexState = remember(items) { mutableIntStateOf(0) }
    // Keyed on items, so a new list restarts the timer along with the reset index; manual taps do
    // not restart the six-second wait.
    LaunchedEffect(items) {
        if (items.size <= 1) return@LaunchedEffect
        while (true) {
            delay(6_000)
            // With 3 items, index 2 advances to (2 + 1) % 3 = 0, wrapping to the first.
            indexState.intValue = (indexState.intValue + 1) % items.size
        }
    }

    // Clamping keeps the lookup within bounds whenever the stored index falls outside the current
    // list.
    val banner = items[indexState.intValue.coerceIn(items.indices)]
    val shape = RoundedCornerShape(20.dp)

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .border(1.dp, MaterialTheme.colorScheme.primary, shape)
            .padding(18.dp),
    ) {
        // 顶行：标签 + 前后切换（多条时）
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = banner.title,
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelLarge,
            )
            if (items.size > 1) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Adding items.size before the modulo keeps the result non-negative: at index
                    // 0 with 3 items, (0 - 1 + 3) % 3 = 2.
                    IconButton(
                        onClick = { indexState.intValue = (indexState.intValue - 1 + items.size) % items.size },
                        modifier = Modifier.size(32.dp),
                    ) { ComposableSingletonsBannerScreenKt.previousArrowIcon() }
                    IconButton(
                        onClick = { indexState.intValue = (indexState.intValue + 1) % items.size },
                        modifier = Modifier.size(32.dp),
                    ) { ComposableSingletonsBannerScreenKt.nextArrowIcon() }
                }
            }
        }

        Text(
            text = banner.text,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 10.dp),
            color = MaterialTheme.colorScheme.onSurface,
            maxLines = 3,
            style = MaterialTheme.typography.bodyLarge,
        )

        // The author line appears only for a non-null, non-blank value.
        banner.author?.takeIf { it.isNotBlank() }?.let {
            Text(
                text = it,
                modifier = Modifier.padding(top = 8.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }

        // The link appears only for a non-blank href; a null label falls back to the default text,
        // but a blank label is shown as is.
        banner.ctaHref?.takeIf { it.isNotBlank() }?.let { href ->
            Text(
                text = banner.ctaLabel ?: "了解更多 →",
                modifier = Modifier
                    .padding(top = 12.dp)
                    .clickable { onClick(href) },
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}
