/*
 * Exposes like and rating actions for one content target as a single UI state flow. At
 * construction it subscribes to the repository's state stream, and each emission or stream failure
 * rewrites the state, the loading flag and the error text. toggleLike and setRating each set their
 * own busy flag and call the repository in viewModelScope. A failed response or an exception
 * becomes an error message, while the interaction state is left untouched. retry resubscribes from
 * scratch, and message turns server error codes into the Chinese texts shown to the user.
 */
package top.role.android.feature.reading.interaction

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class ContentInteractionViewModel(
    private val target: ContentInteractionTarget,
    private val repository: ContentInteractionRepository,
) : ViewModel() {
    /**
     * Every write goes through update, which applies changes atomically, so coroutines finishing
     * at the same time don't overwrite each other's fields.
     */
    private val _uiState = MutableStateFlow(ContentInteractionUiState())

    val uiState: StateFlow<ContentInteractionUiState> = _uiState
        .asStateFlow()

    /**
     * Holds the live subscription so that a later observeState can cancel it, leaving only one
     * collector writing state.
     */
    private var observeJob: Job? = null

    init {
        observeState()
    }

    private fun observeState() {
        // Cancelling first stops a stale collector from writing its results after the fresh
        // loading state below is set.
        observeJob?.cancel()

        _uiState.update { current ->
            current.copy(
                isLoading = true,
                errorMessage = null,
            )
        }

        observeJob = viewModelScope.launch {
            repository
                .observeState(target)
                .catch {
                    it.printStackTrace()
                    println("INTERACTION_ERROR: ${it::class.java.name}: ${it.message}")
                    _uiState.update { current ->
                        current.copy(
                            state = null,
                            isLoading = false,
                            errorMessage = "互动信息加载失败，请稍后重试。",
                        )
                    }
                }
                .collect(::handleStateResponse)
        }
    }

    private fun handleStateResponse(
        response: ContentInteractionStateResponse,
    ) {
        // A response counts as loaded only when it is ok and carries a state. An ok response with
        // a null state is treated as a failure and shown with its code's message.
        if (response.ok && response.state != null) {
            _uiState.update { current ->
                current.copy(
                    state = response.state,
                    isLoading = false,
                    errorMessage = null,
                )
            }
        } else {
            _uiState.update { current ->
                current.copy(
                    state = null,
                    isLoading = false,
                    errorMessage = message(
                        response.code,
                    ),
                )
            }
        }
    }

    fun toggleLike() {
        val current = _uiState.value
        // canLike is the only guard here. isLiking is set before the call and cleared in finally,
        // whether the call returned, threw or was cancelled.
        if (!current.canLike) return

        _uiState.update { state ->
            state.copy(
                isLiking = true,
                errorMessage = null,
            )
        }

        viewModelScope.launch {
            try {
                val response = repository.toggleLike(target)
                handleLikeResponse(response)
            } catch (e: CancellationException) {
            // Rethrowing keeps the coroutine cancelled when viewModelScope ends, instead of
            // reporting the cancellation as a failed like.
            throw e
            } catch (error: Exception) {
                error.printStackTrace()
                _uiState.update { state ->
                    state.copy(
                        errorMessage = "点赞失败，请稍后重试。",
                    )
                }
            } finally {
                _uiState.update { state ->
                    state.copy(isLiking = false)
                }
            }
        }
    }

    private fun handleLikeResponse(
        response: ContentInteractionLikeResponse,
    ) {
        // A successful toggle changes nothing here. The interaction state shown comes only from
        // the observed stream through handleStateResponse.
        if (response.ok) return

        _uiState.update { current ->
            current.copy(
                errorMessage = message(
                    response.code,
                ),
            )
        }
    }

    fun setRating(value: Double) {
        val current = _uiState.value
        if (!current.canRate) return
        // NaN has to be rejected explicitly because both range comparisons below are false for it,
        // so it would slip through.
        if (value.isNaN() || value.isInfinite()) return
        // Accepts values from 1.0 up to ratingScale inclusive. With a scale of 5, the values 0.5
        // and 5.5 are dropped silently and 5.0 is sent.
        if (value < 1.0 || value > current.ratingScale) return

        _uiState.update { state ->
            state.copy(
                isRating = true,
                errorMessage = null,
            )
        }

        viewModelScope.launch {
            try {
                val response = repository.setRating(target, value)
                handleRatingResponse(response)
            } catch (e: CancellationException) {
            // Cancellation is passed on rather than shown as a rating error.
            throw e
            } catch (error: Exception) {
                error.printStackTrace()
                _uiState.update { state ->
                    state.copy(
                        errorMessage = "评分提交失败，请稍后重试。",
                    )
                }
            } finally {
                _uiState.update { state ->
                    state.copy(isRating = false)
                }
            }
        }
    }

    private fun handleRatingResponse(
        response: ContentInteractionRatingResponse,
    ) {
        // As with likes, only a failure gives visible feedback, and no rating is patched into the
        // local state.
        if (response.ok) return

        _uiState.update { current ->
            current.copy(
                errorMessage = message(
                    response.code,
                ),
            )
        }
    }

    fun retry() {
        val current = _uiState.value
        // Returns without resubscribing while either action is in flight. Otherwise observeState
        // cancels the old stream and sets the state back to loading.
        if (current.isLiking || current.isRating) return

        observeState()
    }

    fun clearError() {
        _uiState.update { current ->
            current.copy(errorMessage = null)
        }
    }

    /**
     * A null or unrecognized code falls through to the generic retry text. Several codes share one
     * text; for example, TARGET_NOT_FOUND and TARGET_NOT_AVAILABLE give the same message.
     */
    private fun message(
        errorCode: String?,
    ): String {
        return when (errorCode) {
                "TARGET_NOT_FOUND",
                -> "内容不存在或已下架。"

                ERROR_TARGET_NOT_AVAILABLE,
                -> "内容不存在或已下架。"

                ERROR_NO_CONTENT_ACCESS,
                -> "暂无该内容的访问权限。"

                "TOPIC_NOT_AVAILABLE",
                "TOPIC_TARGET_MISMATCH",
                -> "专题或专题内容暂不可访问。"

                ERROR_SPACE_NOT_AVAILABLE,
                -> "该空间暂不可访问。"

                "PUBLISH_NOT_FOUND" ,
                "PUBLISH_NOT_AVAILABLE",
                "PUBLISH_TARGET_MISMATCH",
                -> "该内容的发布状态已发生变化。"

                "AMBIGUOUS_PUBLISH",
                -> "无法确定当前内容的发布来源。"

                ERROR_LIKE_DISABLED,
                -> "该内容暂未开启点赞。"

                ERROR_RATING_DISABLED,
                -> "该内容暂未开启评分。"

                ERROR_INVALID_RATING_VALUE,
                -> "请选择有效评分。"

                ERROR_UNAUTHORIZED,
                -> "请先登录。"

                else -> "操作失败，请稍后重试。"
            }
    }

    /**
     * Codes with constants here are compared by name in message, while the remaining codes are
     * matched there as string literals.
     */
    private companion object {
        const val ERROR_TARGET_NOT_AVAILABLE =
            "TARGET_NOT_AVAILABLE"

        const val ERROR_NO_CONTENT_ACCESS =
            "NO_CONTENT_ACCESS"

        const val ERROR_SPACE_NOT_AVAILABLE =
            "SPACE_NOT_AVAILABLE"

        const val ERROR_LIKE_DISABLED =
            "LIKE_DISABLED"

        const val ERROR_RATING_DISABLED =
            "RATING_DISABLED"

        const val ERROR_INVALID_RATING_VALUE =
            "INVALID_RATING_VALUE"

        const val ERROR_UNAUTHORIZED =
            "UNAUTHORIZED"
    }
}
