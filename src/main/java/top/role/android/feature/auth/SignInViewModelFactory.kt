/*
 * Builds SignInViewModel from the repository and storage it is given, for ViewModelProvider to
 * call.
 */
package top.role.android.feature.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import top.role.android.core.auth.AuthRepository
import top.role.android.core.storage.SessionStorage

class SignInViewModelFactory(
    private val authRepository: AuthRepository,
    private val sessionStorage: SessionStorage,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts supertypes such as ViewModel itself, which then get a
        // SignInViewModel; any other class throws.
        if (modelClass.isAssignableFrom(SignInViewModel::class.java)) {
            return SignInViewModel(authRepository, sessionStorage) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
