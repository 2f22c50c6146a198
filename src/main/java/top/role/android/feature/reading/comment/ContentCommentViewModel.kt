/*
 * Keeps the comment panel's state for one content target in a single StateFlow and turns user
 * actions into repository calls. observeComments starts one long-lived collection, and each
 * emission either replaces the comment list or sets an error. submitComment, toggleCommentLike and
 * deleteComment each launch a one-shot call, guarded so the same action cannot run twice at once.
 * Like and delete track their in-flight work per comment id, both in a job map and in an id set in
 * the UI state. Failures become an error string in the state, not thrown exceptions; cancel stops
 * only the list collection, while onCleared stops every job.
 */
package top.role.android.feature.reading.comment

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import top.role.android.feature.reading.interaction.ContentInteractionTarget

class ContentCommentViewModel(
    private val target: ContentInteractionTarget,
    private val repository: ContentCommentRepository
) : ViewModel() {
    /**
     * These are kept so that a later call can see whether the previous job is still active and
     * return, instead of starting a duplicate.
     */
    private var commentListJob: Job? = null
    private var submitJob: Job? = null

    /**
     * update applies its lambda atomically, so coroutines that change different fields at the same
     * time do not overwrite each other's changes.
     */
    private val _uiState = MutableStateFlow(ContentCommentUiState())
    val uiState: StateFlow<ContentCommentUiState> = _uiState.asStateFlow()

    /**
     * Keyed by comment id, so each comment can have its own like or delete job while other
     * comments' jobs run. Each job removes its own entry in finally.
     */
    private val likeJobs = mutableMapOf<String, Job>()
    private val deleteJobs = mutableMapOf<String, Job>()

    fun observeComments() {
        val job = commentListJob
        // An active collection is left running, so repeated calls do not stack collectors. Once
        // cancel nulls the job, or the job ends, the next call starts a fresh collection.
        if (job != null && job.isActive) return

        _uiState.update { it.copy(isLoading = true, errorMessage = null) }
        commentListJob = viewModelScope.launch {
            try {
                // 50 is passed through to the repository as given. On an error the current comment
                // list is left in place.
                repository.observeComments(target, 50).collect { result ->
                    result.onSuccess { payload ->
                        if (payload.ok) {
                            // A null comment list from the payload becomes an empty list.
                            _uiState.update { state ->
                                state.copy(
                                    comments = payload.comments.orEmpty(),
                                    isLoading = false,
                                    errorMessage = null
                                )
                            }
                        } else {
                            // The message uses the payload's reason, then its code, then a fixed
                            // fallback. Comments already shown are kept.
                            _uiState.update { state ->
                                state.copy(
                                    isLoading = false,
                                    errorMessage = payload.reason ?: payload.code ?: "评论加载失败。"
                                )
                            }
                        }
                    }
                    result.onFailure { err ->
                        err.printStackTrace()
                        _uiState.update { state ->
                            state.copy(isLoading = false, errorMessage = "评论加载失败，请稍后重试。")
                        }
                    }
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that cancel and onCleared really stop the coroutine.
                // Catching it as an ordinary exception would show a load error instead.
                throw e
            } catch (e: Exception) {
                // An exception thrown by the flow itself ends the collection. A later
                // observeComments call restarts it, because the job is no longer active.
                e.printStackTrace()
                _uiState.update { state ->
                    state.copy(isLoading = false, errorMessage = "评论加载失败，请稍后重试。")
                }
            }
        }
    }

    fun updateInputText(value: String) {
        // Typing clears any error that is shown.
        _uiState.update { it.copy(inputText = value, errorMessage = null) }
    }

    fun replyTo(comment: ContentCommentItem) {
        val state = _uiState.value
        // Replies are allowed only to visible user comments, and not during a submit, so the reply
        // target cannot change while a request is in flight.
        if (state.isSubmitting || comment.hidden || comment.kind != ContentCommentKind.user) return
        _uiState.update { it.copy(replyingTo = comment, errorMessage = null) }
    }

    fun cancelReply() {
        if (_uiState.value.isSubmitting) return
        _uiState.update { it.copy(replyingTo = null) }
    }

    fun submitComment() {
        val state = _uiState.value
        // canSubmit is checked first. The trimmed-empty check below still rejects input that is
        // only whitespace.
        if (!state.canSubmit) return

        val previous = submitJob
        if (previous != null && previous.isActive) return

        val text = state.inputText.trim()
        if (text.isEmpty()) return
        val replyTarget = state.replyingTo
        // The reply target is read before the launch. A null id sends the text as a top-level
        // comment.
        val quotedCommentId = replyTarget?.id

        _uiState.update { it.copy(isSubmitting = true, errorMessage = null) }
        submitJob = viewModelScope.launch {
            try {
                val payload = repository.addComment(
                    target,
                    text,
                    quotedCommentId
                )
                if (payload.ok) {
                    // Only a successful result clears the input and reply target. On failure the
                    // user's text is kept, so they can retry.
                    _uiState.update { it.copy(isSubmitting = false, inputText = "", replyingTo = null, errorMessage = null) }
                } else {
                    _uiState.update { it.copy(isSubmitting = false, errorMessage = payload.reason ?: payload.code ?: "评论提交失败。") }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                e.printStackTrace()
                _uiState.update { it.copy(isSubmitting = false, errorMessage = "评论提交失败，请稍后重试。") }
            }
        }
    }

    fun toggleCommentLike(comment: ContentCommentItem) {
        if (comment.kind != ContentCommentKind.user || comment.hidden) return
        val job = likeJobs[comment.id]
        if (job != null && job.isActive) return

        val commentId = comment.id
        // The id is added before the launch so the UI can show a pending state. For example,
        // liking "a" while "b" is pending gives {b, a}, and a's finally later removes only "a".
        _uiState.update { it.copy(likingCommentIds = it.likingCommentIds + commentId, errorMessage = null) }
        likeJobs[commentId] = viewModelScope.launch {
            try {
                val payload = repository.toggleCommentLike(target, commentId)
                if (!payload.ok) {
                    _uiState.update { it.copy(errorMessage = payload.reason ?: payload.code ?: "评论点赞失败。") }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                e.printStackTrace()
                _uiState.update { it.copy(errorMessage = "评论点赞失败，请稍后重试。") }
            } finally {
                // finally runs on success, failure and cancellation, so the id never stays in the
                // pending set.
                _uiState.update { it.copy(likingCommentIds = it.likingCommentIds - commentId) }
                likeJobs.remove(commentId)
            }
        }
    }

    fun deleteComment(comment: ContentCommentItem) {
        if (!comment.canDelete || comment.hidden) return
        val job = deleteJobs[comment.id]
        if (job != null && job.isActive) return

        val commentId = comment.id
        _uiState.update { it.copy(deletingCommentIds = it.deletingCommentIds + commentId, errorMessage = null) }
        deleteJobs[commentId] = viewModelScope.launch {
            try {
                // Deletion calls hideComment with only the comment id. The target is not passed.
                val payload = repository.hideComment(commentId)
                if (!payload.ok) {
                    _uiState.update { it.copy(errorMessage = payload.reason ?: payload.code ?: "删除评论失败。") }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                e.printStackTrace()
                _uiState.update { it.copy(errorMessage = "删除评论失败，请稍后重试。") }
            } finally {
                _uiState.update { it.copy(deletingCommentIds = it.deletingCommentIds - commentId) }
                deleteJobs.remove(commentId)
            }
        }
    }

    fun cancel() {
        commentListJob?.cancel()
        commentListJob = null
        // The input text, the error and any submit, like or delete job are left as they are. Only
        // the list, the loading flag and the reply target are reset.
        _uiState.update { it.copy(comments = emptyList(), isLoading = false, replyingTo = null) }
    }

    fun clearError() {
        _uiState.update { it.copy(errorMessage = null) }
    }

    override fun onCleared() {
        // Every tracked job is cancelled here, including the jobs that cancel leaves running.
        commentListJob?.cancel()
        submitJob?.cancel()
        likeJobs.values.forEach { it.cancel() }
        deleteJobs.values.forEach { it.cancel() }
        super.onCleared()
    }
}
