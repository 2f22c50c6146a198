/*
 * Gives the ViewModelProvider EngageViewModel instances, and every instance is built around this
 * factory's single repository.
 */
package top.role.android.feature.engage

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class EngageViewModelFactory(
  private val repository: EngageRepository,
) : ViewModelProvider.Factory {
  @Suppress("UNCHECKED_CAST")
  override fun <T : ViewModel> create(modelClass: Class<T>): T {
    return EngageViewModel(repository) as T
  }
}
