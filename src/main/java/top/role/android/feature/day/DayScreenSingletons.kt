/*
 * Holds two composable item bodies for a lazy list; each is a top-level val, so every caller
 * shares one lambda object.
 */
package top.role.android.feature.day

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Shows a fixed heading in the theme's titleMedium style, made semi-bold.
 */
val monthTitleLambda: @Composable LazyItemScope.() -> Unit = {
    Text("本月近期", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
}

/**
 * Adds a 24dp vertical gap where it is placed in the list.
 */
val spacerLambda: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(24.dp))
}
