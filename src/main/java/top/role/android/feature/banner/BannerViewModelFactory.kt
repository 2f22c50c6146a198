/*
 * Lets ViewModelProvider build BannerViewModel with its repository passed in; any other requested
 * class throws IllegalArgumentException.
 */
package top.role.android.feature.banner

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class BannerViewModelFactory(
    private val repository: BannerRepository,
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a supertype such as ViewModel, which then receives a
        // BannerViewModel.
        if (modelClass.isAssignableFrom(BannerViewModel::class.java)) {
            return BannerViewModel(repository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
