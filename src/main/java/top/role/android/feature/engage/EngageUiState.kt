/*
 * Immutable snapshot of the engage screen's loading, connectivity, sign-in, home data and error
 * state.
 */
package top.role.android.feature.engage

import top.role.android.core.model.engage.MobileEngageHome

/**
 * Defaults give an idle state with no data; the flags are independent, so several may be true at
 * once.
 */
data class EngageUiState(
  val loading: Boolean = false,
  val offline: Boolean = false,
  val signedOut: Boolean = false,
  val home: MobileEngageHome? = null,
  val errorMessage: String? = null,
)
