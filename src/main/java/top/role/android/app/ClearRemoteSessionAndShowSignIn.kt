/*
 * Clears the stored remote session first, then sets the flag that shows remote sign-in.
 */
package top.role.android.app

import androidx.compose.runtime.MutableState

private suspend fun clearRemoteSessionAndShowSignIn(
    appContainer: AppContainer,
    showRemoteSignIn: MutableState<Boolean>,
) {
    appContainer.sessionStorage.clearRemoteSession()
    showRemoteSignIn.value = true
}
