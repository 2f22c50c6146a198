/*
 * Exposes the active reading typography to composables through the composition tree.
 */
@file:JvmName("DocReadingTypographyKt")

package top.role.android.ui.typography

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf

/**
 * Without a provider, reads return the Standard preset.
 */
internal val LocalDocReadingTypography: ProvidableCompositionLocal<DocReadingTypography> =
    compositionLocalOf { DocReadingTypography.Standard }
