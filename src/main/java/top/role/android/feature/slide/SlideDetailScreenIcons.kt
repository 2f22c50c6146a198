/*
 * Supplies the back and forward arrows for paging through slides, using auto-mirrored vectors that
 * flip in right-to-left layouts, each with a spoken content description.
 */
package top.role.android.feature.slide

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
internal fun PreviousPageIcon() {
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "上一页")
}

@Composable
internal fun NextPageIcon() {
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowForward, contentDescription = "下一页")
}
