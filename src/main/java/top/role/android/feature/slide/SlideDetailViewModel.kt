/*
 * Holds the state of one slide's detail screen and fills it from the repository. Loading fetches
 * the slide detail, page changes move the current page index, and the question operations list,
 * create, mark answered and hide questions on that page. Every result is written into one
 * immutable UI state, held in a MutableStateFlow and exposed read-only. A shared version counter
 * is bumped by load, changePage and each loadQuestions call, so question responses that arrive
 * late are dropped. Submission and the two moderation actions each keep a busy flag in state that
 * blocks repeat calls, and changePage refuses to run while either flag is set.
 */
package top.role.android.feature.slide

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SlideDetailViewModel(
    private val slideId: String,
    private val repository: SlideDetailRepository,
) : ViewModel() {
    /**
     * State only ever changes through update with copy, so each coroutine applies its change to
     * the latest value rather than to a stale snapshot.
     */
    private val _uiState = MutableStateFlow(SlideDetailUiState())
    val uiState: StateFlow<SlideDetailUiState> = _uiState.asStateFlow()

    // Bumped on every reload or page change so that stale question responses are ignored.
    private var questionsRequestVersion = 0L

    /**
     * Loading starts at construction, so the detail request for slideId goes out as soon as the
     * view model exists.
     */
    init {
        load()
    }

    /**
     * Reruns the full load, which also resets the page to 0 and clears every question field.
     */
    fun retry() {
        load()
    }

    /**
     * changePage does the bounds check, so on page 0 this asks for -1 and nothing happens.
     */
    fun goToPreviousPage() {
        changePage(_uiState.value.currentPageIndex - 1)
    }

    /**
     * On the last page this asks for pageCount and is ignored the same way.
     */
    fun goToNextPage() {
        changePage(_uiState.value.currentPageIndex + 1)
    }

    fun goToPage(index: Int) {
        changePage(index)
    }

    /**
     * Does nothing until a detail is loaded and it has at least one page; the page index is taken
     * now, at call time.
     */
    fun loadQuestions() {
        val snapshot = _uiState.value
        if (snapshot.detail == null || snapshot.pageCount <= 0) {
            return
        }
        val pageIndex = snapshot.currentPageIndex
        // Claiming a new version before launching makes any earlier request still in flight stale,
        // so only the latest call can write its result.
        val requestVersion = questionsRequestVersion + 1
        questionsRequestVersion = requestVersion
        viewModelScope.launch {
            // A page change or reload between the call and the coroutine starting cancels this
            // request before it sets the loading flag.
            if (requestVersion != questionsRequestVersion) {
                return@launch
            }
            _uiState.update {
                it.copy(
                    questionsLoading = true,
                    questionsError = null,
                )
            }
            // Uses the page index captured at call time, not the current one.
            repository.loadQuestions(slideId, pageIndex, 20)
                .onSuccess { response ->
                    if (requestVersion != questionsRequestVersion || _uiState.value.currentPageIndex != pageIndex) {
                        return@onSuccess
                    }
                    // A response that is not ok clears the list and shows the server message, or
                    // the message mapped from its code.
                    if (response.ok) {
                        _uiState.update {
                            it.copy(
                                questionsLoading = false,
                                questions = response.data.orEmpty(),
                                questionsError = null,
                            )
                        }
                    } else {
                        _uiState.update {
                            it.copy(
                                questionsLoading = false,
                                questions = emptyList(),
                                questionsError = response.message ?: questionFallbackMessage(response.code),
                            )
                        }
                    }
                }.onFailure { error ->
                    error.printStackTrace()
                    // Failures are filtered the same way, so a stale error never overwrites a
                    // newer page's state.
                    if (requestVersion != questionsRequestVersion || _uiState.value.currentPageIndex != pageIndex) {
                        return@onFailure
                    }
                    _uiState.update {
                        it.copy(
                            questionsLoading = false,
                            questions = emptyList(),
                            questionsError = "问题加载失败",
                        )
                    }
                }
        }
    }

    /**
     * Ignored while a submission is running or before the detail has loaded. The text is trimmed
     * first: empty text, or text over 500 characters, sets an error without any repository call.
     * For example, "  hi  " is sent as "hi".
     */
    fun submitQuestion(
        text: String,
        onSuccess: (() -> Unit)? = null,
    ) {
        val snapshot = _uiState.value
        if (snapshot.submittingQuestion || snapshot.detail == null) {
            return
        }
        val trimmed = text.trim()
        if (trimmed.isEmpty()) {
            _uiState.update { it.copy(questionSubmitError = "请输入问题。") }
            return
        }
        if (trimmed.length > 500) {
            _uiState.update { it.copy(questionSubmitError = "问题太长，请控制在 500 字以内。") }
            return
        }
        // The question goes to the page shown at submit time; changePage refuses to run while
        // submittingQuestion is true.
        val pageIndex = snapshot.currentPageIndex
        viewModelScope.launch {
            _uiState.update { it.copy(submittingQuestion = true, questionSubmitError = null) }
            repository.createQuestion(slideId, pageIndex, trimmed)
                .onSuccess { response ->
                    if (response.ok) {
                        // After an ok response the question list is reloaded, and only then is the
                        // caller's callback run. The callback is never run on errors.
                        _uiState.update { it.copy(submittingQuestion = false, questionSubmitError = null) }
                        loadQuestions()
                        onSuccess?.invoke()
                    } else {
                        _uiState.update {
                            it.copy(
                                submittingQuestion = false,
                                questionSubmitError = response.message ?: questionFallbackMessage(response.code),
                            )
                        }
                    }
                }.onFailure { error ->
                    error.printStackTrace()
                    // On a thrown failure the exception's own message is shown when it has one,
                    // otherwise a fixed message.
                    _uiState.update {
                        it.copy(
                            submittingQuestion = false,
                            questionSubmitError = error.message ?: "提交失败，请稍后再试。",
                        )
                    }
                }
        }
    }

    /**
     * Blank ids are ignored. questionActionId records which question is busy, and while it is set
     * this method and hideQuestion both return early, so only one moderation action runs at a
     * time.
     */
    fun markQuestionAnswered(questionId: String) {
        if (questionId.isBlank() || _uiState.value.questionActionId != null) {
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(questionActionId = questionId, questionActionError = null) }
            repository.markQuestionAnswered(slideId, questionId)
                .onSuccess { response ->
                    if (response.ok) {
                        _uiState.update { it.copy(questionActionId = null, questionActionError = null) }
                        // A successful action refreshes the list for the current page, so the
                        // change shows up.
                        loadQuestions()
                    } else {
                        _uiState.update {
                            it.copy(
                                questionActionId = null,
                                questionActionError = response.message ?: questionFallbackMessage(response.code),
                            )
                        }
                    }
                }.onFailure { error ->
                    error.printStackTrace()
                    _uiState.update {
                        it.copy(
                            questionActionId = null,
                            questionActionError = error.message ?: "操作失败，请稍后再试。",
                        )
                    }
                }
        }
    }

    /**
     * Follows the same busy-flag, reload and error pattern as markQuestionAnswered, using the
     * repository's hide call instead.
     */
    fun hideQuestion(questionId: String) {
        if (questionId.isBlank() || _uiState.value.questionActionId != null) {
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(questionActionId = questionId, questionActionError = null) }
            repository.hideQuestion(slideId, questionId)
                .onSuccess { response ->
                    if (response.ok) {
                        _uiState.update { it.copy(questionActionId = null, questionActionError = null) }
                        loadQuestions()
                    } else {
                        _uiState.update {
                            it.copy(
                                questionActionId = null,
                                questionActionError = response.message ?: questionFallbackMessage(response.code),
                            )
                        }
                    }
                }.onFailure { error ->
                    error.printStackTrace()
                    _uiState.update {
                        it.copy(
                            questionActionId = null,
                            questionActionError = error.message ?: "操作失败，请稍后再试。",
                        )
                    }
                }
        }
    }

    /**
     * Lets the UI dismiss the submit error; no other field changes.
     */
    fun clearQuestionSubmitError() {
        _uiState.update { it.copy(questionSubmitError = null) }
    }

    fun clearQuestionActionError() {
        _uiState.update { it.copy(questionActionError = null) }
    }

    /**
     * Rejects out-of-range indexes, the current page, and any change while a submit or moderation
     * action is busy. When pageCount is 0, every index is rejected.
     */
    private fun changePage(index: Int) {
        val snapshot = _uiState.value
        if (index < 0 || index >= snapshot.pageCount || index == snapshot.currentPageIndex) {
            return
        }
        if (snapshot.submittingQuestion || snapshot.questionActionId != null) {
            return
        }
        // Bumping the version invalidates question loads still running for the old page. This
        // method does not load questions for the new page; loadQuestions must be called for that.
        questionsRequestVersion += 1
        _uiState.update {
            it.copy(
                currentPageIndex = index,
                questions = emptyList(),
                questionsLoading = false,
                questionsError = null,
                questionSubmitError = null,
                questionActionId = null,
                questionActionError = null,
            )
        }
    }

    private fun load() {
        // The version is bumped before the reset, so no question response from before the reload
        // can land afterwards.
        questionsRequestVersion += 1
        viewModelScope.launch {
            // Every field goes back to its start value, including the busy flags, before the
            // detail fetch begins.
            _uiState.update {
                it.copy(
                    isLoading = true,
                    detail = null,
                    currentPageIndex = 0,
                    errorMessage = null,
                    isUnavailable = false,
                    questions = emptyList(),
                    questionsLoading = false,
                    questionsError = null,
                    submittingQuestion = false,
                    questionSubmitError = null,
                    questionActionId = null,
                    questionActionError = null,
                )
            }
            repository.loadDetail(slideId)
                .onSuccess { detail ->
                    if (detail == null) {
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                isUnavailable = true,
                                detail = null,
                                currentPageIndex = 0,
                                errorMessage = null,
                            )
                        }
                    } else {
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                detail = detail,
                                currentPageIndex = 0,
                                isUnavailable = false,
                                errorMessage = null,
                            )
                        }
                    }
                }
                .onFailure { error ->
                    error.printStackTrace()
                    // A thrown failure sets a fixed error message and leaves notFound false, so
                    // the UI can offer retry.
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            detail = null,
                            currentPageIndex = 0,
                            isUnavailable = false,
                            errorMessage = "演示加载失败",
                        )
                    }
                }
        }
    }

    /**
     * Maps a response code to a fixed user message; it is only used when the response carries no
     * message of its own. A null or unknown code gets the generic message.
     */
    private fun questionFallbackMessage(code: String?): String =
        when (code) {
            "APP_NOT_AUTHENTICATED" -> "请先登录后再提问。"
            "FORBIDDEN" -> "你没有处理该问题的权限。"
            "SLIDE_NOT_FOUND" -> "演示不存在。"
            "QUESTION_NOT_FOUND" -> "问题不存在。"
            "QUESTION_NOT_IN_SLIDE" -> "问题不属于当前演示。"
            "EMPTY_QUESTION" -> "请输入问题。"
            "QUESTION_TOO_LONG" -> "问题太长，请控制在 500 字以内。"
            "SLIDE_PRIVATE" -> "该演示暂不可提问。"
            "SLIDE_NOT_READY" -> "演示暂不可提问。"
            "QUESTION_HIDDEN" -> "该问题已隐藏。"
            "TOO_MANY_QUESTIONS" -> "提问太频繁，请稍后再试。"
            else -> "操作失败，请稍后再试。"
        }
}
