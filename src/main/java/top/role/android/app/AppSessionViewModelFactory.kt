/*
 * Builds AppSessionViewModel instances for the lifecycle ViewModel machinery. It hands each one
 * the session storage, Convex client, auth repository and local Room repository that this factory
 * holds.
 */
package top.role.android.app

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import top.role.android.core.auth.AuthRepository
import top.role.android.core.convex.ConvexMobileClient
import top.role.android.core.database.note.repository.LocalRoomRepository
import top.role.android.core.storage.SessionStorage

class AppSessionViewModelFactory(
  private val context: Context,
  private val sessionStorage: SessionStorage,
  private val convexClient: ConvexMobileClient,
  private val authRepository: AuthRepository,
  private val localRoomRepository: LocalRoomRepository,
) : ViewModelProvider.Factory {
  @Suppress("UNCHECKED_CAST")
  override fun <T : ViewModel> create(modelClass: Class<T>): T {
    if (modelClass.isAssignableFrom(AppSessionViewModel::class.java)) {
      // The view model gets the application context rather than the held one, so it never keeps an
      // activity context alive past the activity.
      return AppSessionViewModel(
        context.applicationContext,
        sessionStorage,
        convexClient,
        authRepository,
        localRoomRepository,
      ) as T
    }
    // Any other class fails here, because the check above only accepts AppSessionViewModel or a
    // supertype of it.
    throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
  }
}
