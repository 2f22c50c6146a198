/*
 * Holds one screen's state for service requests in a space as a single StateFlow of
 * EntityServiceUiState, which every method changes through copy updates. start() opens a list
 * subscription, and a detail subscription if a service is already selected; stop() closes both.
 * While the screen is started, setMode, openDetail and the retry methods restart these
 * subscriptions. Submitting a request, withdrawing one and the managed actions (review, accept,
 * decline, close) each run one repository call in viewModelScope. They report the outcome through
 * their own loading flag and error field. The action methods never write serviceDetail, so the
 * shown detail changes only when the detail subscription emits.
 */
/*
 * Maps raw inputs to the values the service screen shows. A mode string becomes one of the two
 * supported modes. Error codes from list loading, submission and item actions become user-facing
 * messages.
 */
package top.role.android.feature.entity.service

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Only the exact string "managed" is kept. Null, "Managed" or any other value falls back to
 * "mine", which is also the UI state's default mode.
 */
internal fun normalizeMode(mode: String?): String {
    return if (mode == "managed") "managed" else "mine"
}

/**
 * An unknown code is appended after a full-width colon, so "X" gives the base message followed by
 * "：X". A null code gives the base message alone.
 */
internal fun serviceErrorMessage(code: String?): String {
    return when (code) {
        "SPACE_NOT_FOUND" -> "未找到空间"
        "SPACE_NOT_ACTIVE" -> "空间未激活"
        "SPACE_MEMBERSHIP_NOT_ENABLED" -> "该空间暂未开启会员服务"
        "SPACE_MEMBERSHIP_EXPIRED" -> "空间会员已过期"
        "SPACE_MEMBER_REQUIRED" -> "需要空间会员资格"
        else -> "无法加载服务请求${code?.let { "：$it" }.orEmpty()}"
    }
}

/**
 * Besides the space errors, this maps the required-field codes. Unknown or null codes follow the
 * same colon-suffix fallback.
 */
internal fun serviceSubmitErrorMessage(code: String?): String {
    return when (code) {
        "SPACE_NOT_FOUND" -> "空间不存在"
        "SPACE_NOT_ACTIVE" -> "空间尚未激活"
        "SPACE_MEMBER_REQUIRED" -> "需要加入空间会员后才能发起请求"
        "SPACE_MEMBERSHIP_NOT_ENABLED" -> "该空间尚未开启会员服务"
        "SPACE_MEMBERSHIP_EXPIRED" -> "你的空间会员已过期"
        "TITLE_REQUIRED" -> "请填写标题"
        "CONTEXT_SUMMARY_REQUIRED" -> "请填写背景说明"
        "CORE_QUESTION_REQUIRED" -> "请填写核心问题"
        "EXPECTED_HELP_REQUIRED" -> "请填写期望帮助"
        else -> "提交失败${code?.let { "：$it" }.orEmpty()}"
    }
}

/**
 * Covers status-conflict and content-reference codes. Anything else falls back to the generic
 * failure message, with the code appended when it is not null.
 */
internal fun serviceActionErrorMessage(code: String?): String {
    return when (code) {
        "SPACE_SERVICE_ALREADY_ACCEPTED" -> "请求已经受理"
        "SPACE_SERVICE_ALREADY_DECLINED" -> "请求已经拒绝"
        "SPACE_SERVICE_ALREADY_FINISHED" -> "请求已经结束"
        "SPACE_SERVICE_ALREADY_CLOSED" -> "请求已经关闭"
        "SPACE_SERVICE_DECLINED_CANNOT_CLOSE" -> "已拒绝的请求不能关闭"
        "SPACE_SERVICE_STATUS_NOT_EDITABLE" -> "当前状态不可修改"
        "CONTENT_RESULT_TITLE_REQUIRED" -> "用于正式回复的 Note 必须有标题"
        "CONTENT_REF_INVALID" -> "内容引用无效"
        "CONTENT_REF_UNAVAILABLE" -> "所选内容已不可用，请重新选择"
        else -> "操作失败${code?.let { "：$it" }.orEmpty()}"
    }
}

/**
 * The mode given at construction passes through normalizeMode, just as every later mode does, so
 * the "managed" check in observeServices and runManagedAction sees one form.
 */
class EntityServiceViewModel(
    private val spaceId: String,
    initialMode: String,
    private val repository: EntityServiceRepository,
) : ViewModel() {

    /**
     * Every public method changes state only through update with copy, so fields a method does not
     * name keep their values.
     */
    private val _uiState = MutableStateFlow(
        EntityServiceUiState(mode = normalizeMode(initialMode)),
    )
    val uiState: StateFlow<EntityServiceUiState> = _uiState.asStateFlow()

    /**
     * Gates every subscription start. setMode, retry, openDetail, retryDetail and runManagedAction
     * do nothing, or only mark an error, while it is false.
     */
    private var started = false
    /**
     * Holds at most one running list collection; observeServices cancels the old one before it
     * stores a new one.
     */
    private var subscriptionJob: Job? = null

    /**
     * Holds at most one running detail collection, for the id that observeDetail was last called
     * with.
     */
    private var detailSubscriptionJob: Job? = null

    /**
     * Calling start twice does nothing the second time. After stop(), start() subscribes again and
     * reopens the detail for a selection that stop() kept.
     */
    fun start() {
        if (started) return
        started = true
        observeServices()
        _uiState.value.selectedServiceId?.let(::observeDetail)
    }

    /**
     * Clears the list and the detail but keeps selectedServiceId and the error messages. A later
     * start() can then resume the same detail, and setUnavailable can write its message after this
     * call.
     */
    fun stop() {
        started = false
        subscriptionJob?.cancel()
        subscriptionJob = null
        detailSubscriptionJob?.cancel()
        detailSubscriptionJob = null
        _uiState.update {
            it.copy(
                services = emptyList(),
                isLoading = false,
                serviceDetail = null,
                isDetailLoading = false,
            )
        }
    }

    /** 停止订阅，并把原因同时作为列表与详情的错误信息。 */
    fun setUnavailable(message: String) {
        // stop() runs first because it would otherwise leave the errors in place while the
        // subscriptions keep writing over them.
        stop()
        _uiState.update { it.copy(errorMessage = message, detailErrorMessage = message) }
    }

    fun setMode(mode: String) {
        val nextMode = normalizeMode(mode)
        // When the normalized mode is unchanged, nothing is reset, so the list is not cleared and
        // reloaded for nothing.
        if (_uiState.value.mode == nextMode) return
        _uiState.update {
            // isLoading follows started. A stopped screen shows an empty list that is not loading
            // until start() subscribes.
            it.copy(mode = nextMode, isLoading = started, services = emptyList(), errorMessage = null)
        }
        if (started) observeServices()
    }

    fun retry() {
        if (started) observeServices()
    }

    private fun observeServices() {
        subscriptionJob?.cancel()
        // The mode is read once, before the launch. A later setMode cancels this job and starts
        // another, so one collection never serves two modes.
        val mode = _uiState.value.mode
        Log.e("EntityService", "observeServices START spaceId=$spaceId mode=$mode")
        _uiState.update { it.copy(isLoading = true, services = emptyList(), errorMessage = null) }
        subscriptionJob = viewModelScope.launch {
            try {
                // Only the exact value "managed" selects the managed list; every other mode
                // observes the user's own services.
                val flow = if (mode == "managed") {
                    repository.observeManagedServices(spaceId)
                } else {
                    repository.observeMyServices(spaceId)
                }
                // The flow may emit many times. Each emission replaces the list, so the UI follows
                // the latest response.
                flow.collect { result ->
                    Log.e("EntityService", "subscription result: success=${result.isSuccess}, error=${result.exceptionOrNull()?.message}")
                    result.fold(
                        onSuccess = { response ->
                            Log.e("EntityService", "response ok=${response.ok}, count=${response.services.size}, code=${response.code}")
                            if (response.ok) {
                                _uiState.update {
                                    it.copy(
                                        isLoading = false,
                                        services = response.services,
                                        errorMessage = null,
                                    )
                                }
                            } else {
                                // A response with ok false empties the list, so stale rows are not
                                // shown next to the error.
                                _uiState.update {
                                    it.copy(
                                        isLoading = false,
                                        services = emptyList(),
                                        errorMessage = serviceErrorMessage(response.code),
                                    )
                                }
                            }
                        },
                        onFailure = { throwable ->
                            Log.e("EntityService", "subscription failed", throwable)
                            _uiState.update {
                                // A failed Result keeps the services from an earlier emission in
                                // this collection and only adds the error message.
                                it.copy(
                                    isLoading = false,
                                    errorMessage = throwable.message ?: "服务请求加载失败",
                                )
                            }
                        },
                    )
                }
            } catch (error: CancellationException) {
                // Cancellation from setMode, retry, stop or onCleared is rethrown, so it is never
                // shown as a load error.
                throw error
            } catch (error: Exception) {
                error.printStackTrace()
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        errorMessage = error.message ?: "服务请求加载失败",
                    )
                }
            }
        }
    }

    fun submitService(
        requestType: String,
        title: String,
        contextSummary: String,
        coreQuestion: String,
        expectedHelp: String,
        references: List<EntityServiceReference> = emptyList(),
    ) {
        // This guard only covers a submit that has already set isSubmitting inside its coroutine.
        if (_uiState.value.isSubmitting) return
        // Whitespace is trimmed before the emptiness check, so a title of "  " counts as empty.
        // The trimmed values are what the repository receives.
        val normalizedTitle = title.trim()
        val normalizedContext = contextSummary.trim()
        val normalizedQuestion = coreQuestion.trim()
        val normalizedHelp = expectedHelp.trim()
        if (
            normalizedTitle.isEmpty() ||
            normalizedContext.isEmpty() ||
            normalizedQuestion.isEmpty() ||
            normalizedHelp.isEmpty()
        ) {
            _uiState.update { it.copy(submitError = "请填写完整的请求信息") }
            return
        }
        // Up to 20 references pass; 21 sets an error and nothing is launched. Neither check needs
        // started, so submitting works while stopped.
        if (references.size > 20) {
            _uiState.update { it.copy(submitError = "最多选择 20 条参考内容") }
            return
        }
        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    isSubmitting = true,
                    submitError = null,
                    createdServiceId = null,
                )
            }
            try {
                val response = repository.submitService(
                    spaceId = spaceId,
                    requestType = requestType,
                    title = normalizedTitle,
                    contextSummary = normalizedContext,
                    coreQuestion = normalizedQuestion,
                    expectedHelp = normalizedHelp,
                    references = references,
                )
                _uiState.update {
                    it.copy(
                        isSubmitting = false,
                        submitError = if (response.ok) {
                            null
                        } else {
                            serviceSubmitErrorMessage(response.code)
                        },
                        createdServiceId = if (response.ok) response.serviceId else null,
                    )
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                error.printStackTrace()
                _uiState.update {
                    it.copy(
                        isSubmitting = false,
                        submitError = error.message ?: "提交失败，请稍后重试",
                    )
                }
            }
        }
    }

    fun consumeCreatedService() {
        _uiState.update { it.copy(submitError = null, createdServiceId = null) }
    }

    fun clearSubmitError() {
        _uiState.update { it.copy(submitError = null) }
    }

    fun openDetail(serviceId: String) {
        // The id is trimmed before the duplicate check, so "abc " while "abc" is selected is
        // ignored. Reloading the same id goes through retryDetail.
        val id = serviceId.trim()
        if (id.isEmpty()) return
        if (_uiState.value.selectedServiceId == id) return
        _uiState.update {
            it.copy(
                selectedServiceId = id,
                serviceDetail = null,
                detailErrorMessage = if (started) null else "当前无法加载请求详情",
                isDetailLoading = started,
            )
        }
        if (started) {
            observeDetail(id)
        }
    }

    fun closeDetail() {
        // Cancelling here, together with the selectedServiceId check in observeDetail, keeps a
        // late emission from filling a detail that was closed.
        detailSubscriptionJob?.cancel()
        detailSubscriptionJob = null
        _uiState.update {
            it.copy(
                selectedServiceId = null,
                serviceDetail = null,
                detailErrorMessage = null,
                isDetailLoading = false,
            )
        }
    }

    fun retryDetail() {
        val id = _uiState.value.selectedServiceId ?: return
        if (started) {
            observeDetail(id)
        }
    }

    /**
     * Clears the old detail before collecting, so the detail of a previous id is never shown under
     * a new selection.
     */
    private fun observeDetail(serviceId: String) {
        detailSubscriptionJob?.cancel()
        _uiState.update {
            it.copy(serviceDetail = null, isDetailLoading = true, detailErrorMessage = null)
        }
        detailSubscriptionJob = viewModelScope.launch {
            try {
                repository.observeServiceDetail(serviceId).collect { result ->
                    if (_uiState.value.selectedServiceId != serviceId) return@collect
                    result.fold(
                        onSuccess = { response ->
                            if (response.ok && response.service != null) {
                                _uiState.update {
                                    it.copy(
                                        isDetailLoading = false,
                                        serviceDetail = response.service,
                                        detailErrorMessage = null,
                                    )
                                }
                            } else {
                                _uiState.update {
                                    it.copy(
                                        isDetailLoading = false,
                                        serviceDetail = null,
                                        detailErrorMessage = serviceErrorMessage(response.code),
                                    )
                                }
                            }
                        },
                        onFailure = { throwable ->
                            throwable.printStackTrace()
                            _uiState.update {
                                it.copy(
                                    isDetailLoading = false,
                                    serviceDetail = null,
                                    detailErrorMessage = throwable.message ?: "请求详情加载失败",
                                )
                            }
                        },
                    )
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                error.printStackTrace()
                _uiState.update {
                    it.copy(
                        isDetailLoading = false,
                        serviceDetail = null,
                        detailErrorMessage = error.message ?: "请求详情加载失败",
                    )
                }
            }
        }
    }

    fun withdrawService() {
        val current = _uiState.value
        val detail = current.serviceDetail ?: return
        if (current.isActionRunning) return
        // isRequester must be exactly true; null blocks the withdraw, like false. Unlike the
        // managed actions, this needs neither started nor the "managed" mode.
        if (detail.isRequester != true || !EntityServiceStatuses.canWithdraw(detail.status)) return
        viewModelScope.launch {
            _uiState.update { it.copy(isActionRunning = true, actionErrorMessage = null) }
            try {
                val response = repository.withdrawService(detail.id)
                _uiState.update {
                    it.copy(
                        isActionRunning = false,
                        actionErrorMessage = if (response.ok) {
                            null
                        } else {
                            // Known rejection codes get fixed messages. Any other code is shown
                            // after the failure prefix, and a null code shows as an unknown error.
                            when (response.code) {
                                "ONLY_REQUESTER_CAN_WITHDRAW" -> "只有请求发起人可以撤回"
                                "ACCEPTED_SERVICE_CANNOT_WITHDRAW" -> "已受理的请求不能撤回"
                                "SPACE_SERVICE_ALREADY_FINISHED" -> "请求已经结束"
                                else -> "撤回失败：${response.code ?: "未知错误"}"
                            }
                        },
                    )
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                _uiState.update {
                    it.copy(
                        isActionRunning = false,
                        actionErrorMessage = error.message ?: "撤回失败，请稍后重试",
                    )
                }
            }
        }
    }

    /**
     * Each managed action passes its own status check as canRun, so a status that allows review
     * but not acceptance only runs markInReview.
     */
    fun markInReview() {
        runManagedAction(EntityServiceStatuses::canReview) { repository.markInReview(it) }
    }

    fun acceptService() {
        runManagedAction(EntityServiceStatuses::canAccept) { repository.acceptService(it) }
    }

    fun declineService(responseNote: String) {
        // The note is passed as given. Unlike closeService, it is not trimmed or required to be
        // non-empty.
        runManagedAction(EntityServiceStatuses::canDecline) { id ->
            repository.declineService(id, responseNote)
        }
    }

    fun closeService(resultRef: EntityServiceReference?, responseNote: String) {
        // Closing needs a result reference, a non-blank note, or both. This check sets its error
        // before runManagedAction's own guards run.
        val note = responseNote.trim()
        if (resultRef == null && note.isEmpty()) {
            _uiState.update { it.copy(actionErrorMessage = "请填写回复说明或选择交付内容") }
            return
        }
        runManagedAction(EntityServiceStatuses::canClose) { id ->
            repository.closeService(id, resultRef, note)
        }
    }

    /**
     * Runs one repository action against the detail that is open now. Its guards fail quietly: no
     * detail, not started, a mode other than "managed", another action running, or a status that
     * canRun rejects.
     */
    private fun runManagedAction(
        canRun: (String) -> Boolean,
        block: suspend (String) -> EntityServiceActionResponse,
    ) {
        val current = _uiState.value
        val detail = current.serviceDetail ?: return
        if (!started || current.mode != "managed" || current.isActionRunning || !canRun(detail.status)) {
            return
        }
        // The id is captured before the launch, so the action targets the service that was
        // selected when the user acted, even if the selection changes meanwhile.
        val serviceId = detail.id
        viewModelScope.launch {
            _uiState.update { it.copy(isActionRunning = true, actionErrorMessage = null) }
            try {
                val response = block(serviceId)
                _uiState.update {
                    // If the selection changed while the call ran, only the running flag is
                    // cleared, so this result's error is not shown on another service's detail.
                    if (it.selectedServiceId != serviceId) {
                        it.copy(isActionRunning = false)
                    } else {
                        it.copy(
                            isActionRunning = false,
                            actionErrorMessage = if (response.ok) null else serviceActionErrorMessage(response.code),
                        )
                    }
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                error.printStackTrace()
                _uiState.update {
                    if (it.selectedServiceId != serviceId) {
                        it.copy(isActionRunning = false)
                    } else {
                        it.copy(
                            isActionRunning = false,
                            actionErrorMessage = error.message ?: "操作失败，请稍后重试",
                        )
                    }
                }
            }
        }
    }

    fun clearActionError() {
        _uiState.update { it.copy(actionErrorMessage = null) }
    }

    /**
     * Both jobs are cancelled before the ViewModel is cleared.
     */
    override fun onCleared() {
        subscriptionJob?.cancel()
        detailSubscriptionJob?.cancel()
        super.onCleared()
    }
}
