/*
 * Holds the reward panel's screen state and derives from it whether a reward can be sent and
 * afforded.
 */
package top.role.android.feature.reading.reward

data class ContentRewardUiState(
    val panel: ContentRewardPanel? = null,
    val isLoading: Boolean = false,
    val isSending: Boolean = false,
    val selectedPresetKey: String? = null,
    val actionResult: ContentRewardActionResult? = null,
    val errorMessage: String? = null
) {
    /**
     * This is false until a panel loads, while a send is in flight, for the owner, and when no
     * presets exist.
     */
    val canReward: Boolean
        get() = panel?.let {
            it.enabled && it.canReward && !it.isOwner && it.presets.isNotEmpty() && !isSending
        } == true

    val selectedPreset: ContentRewardPreset?
        get() = panel?.presets?.firstOrNull { it.key == selectedPresetKey }

    val hasSufficientCredits: Boolean
        get() {
            // A missing selection or panel counts as insufficient; with 50 spendable credits, an
            // amountC of 50 passes and 51 fails.
            val selected = selectedPreset ?: return false
            val loaded = panel ?: return false
            return loaded.spendableCredits >= selected.amountC
        }
}
