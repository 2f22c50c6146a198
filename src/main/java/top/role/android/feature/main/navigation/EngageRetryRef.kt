/*
 * Exposes the engage view model's retry as a plain callback.
 */
package top.role.android.feature.main.navigation

import top.role.android.feature.engage.EngageViewModel

internal fun engageRetryRef(viewModel: EngageViewModel): () -> Unit =
    viewModel::retry
