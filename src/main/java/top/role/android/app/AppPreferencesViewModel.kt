/*
 * Exposes the app's stored preferences as StateFlows for the UI and passes user changes back to
 * the repository. Each flow is shared in the view model's scope and stays collected for 5 seconds
 * after its last subscriber leaves, so a brief configuration change does not restart it. Until the
 * repository emits, each flow holds a fixed default. The setters return at once, and new values
 * reach the UI only through the repository's flows.
 */
package top.role.android.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import top.role.android.core.preferences.AppAppearance
import top.role.android.core.preferences.AppPreferencesRepository
import top.role.android.core.preferences.DocReadingPreset
import top.role.android.core.preferences.WeekStart

class AppPreferencesViewModel(
    private val repository: AppPreferencesRepository,
) : ViewModel() {
    /**
     * Readers see System until the repository's first value arrives, so the UI can briefly show
     * the default instead of the saved choice.
     */
    val appearance: StateFlow<AppAppearance> = repository.appearance
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), AppAppearance.System)

    val weekStart: StateFlow<WeekStart> = repository.weekStart
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), WeekStart.Monday)

    val docReadingPreset: StateFlow<DocReadingPreset> = repository.docReadingPreset
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), DocReadingPreset.Standard)

    // Any accepted agreement version of at least 1 counts as accepted.
    val hasAcceptedAuthAgreement: StateFlow<Boolean> = repository.acceptedAuthAgreementVersion
        .map { it >= 1 }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    /**
     * The write is launched without being awaited, and it is cancelled if the view model is
     * cleared before it finishes.
     */
    fun setAppearance(appearance: AppAppearance) {
        viewModelScope.launch {
            repository.setAppearance(appearance)
        }
    }

    fun setWeekStart(weekStart: WeekStart) {
        viewModelScope.launch {
            repository.setWeekStart(weekStart)
        }
    }

    fun setDocReadingPreset(preset: DocReadingPreset) {
        viewModelScope.launch {
            repository.setDocReadingPreset(preset)
        }
    }

    fun acceptAuthAgreement() {
        viewModelScope.launch {
            repository.acceptAuthAgreement()
        }
    }

    companion object {
        fun factory(repository: AppPreferencesRepository): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T: ViewModel> create(modelClass: Class<T>): T {
                    // This check passes for AppPreferencesViewModel itself or any of its
                    // supertypes, for example ViewModel.
                    if (!modelClass.isAssignableFrom(AppPreferencesViewModel::class.java)) {
                        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
                    }
                    // The unchecked cast holds because the check above ensures the requested class
                    // can hold this instance.
                    return AppPreferencesViewModel(repository) as T
                }
            }
        }
    }
}
