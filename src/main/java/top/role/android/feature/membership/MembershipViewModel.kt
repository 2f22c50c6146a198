/*
 * Runs a membership purchase screen for one space. It keeps one MembershipUiState flow in step
 * with the repository's page stream, checks the plan the user picked, creates a purchase, launches
 * WeChat Pay, and then polls until the purchase settles. init starts two coroutines: one collects
 * the page and one listens to the shared WechatPayResultBus. pendingOutTradeNo links them:
 * purchase sets it before launching payment, the bus listener acts only while it is set, and every
 * path that ends a payment clears it. While paying or confirming is true, plan selection and new
 * purchases are ignored.
 */
package top.role.android.feature.membership

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import top.role.android.core.payment.WechatPayLauncher
import top.role.android.core.payment.WechatPayResultBus

class MembershipViewModel(
    private val spaceId: String,
    private val repository: MembershipRepository,
    private val wechatPayLauncher: WechatPayLauncher,
) : ViewModel() {
    private val _uiState = MutableStateFlow(MembershipUiState())
    val uiState: StateFlow<MembershipUiState> = _uiState.asStateFlow()
    private var pageJob: Job? = null
    private var paymentResultJob: Job? = null
    /**
     * Trade number of the purchase that is waiting for a WeChat result. While it is null, every
     * result on the bus is dropped.
     */
    private var pendingOutTradeNo: String? = null

    init {
        observePage()
        observeWechatPaymentResult()
    }

    fun retry() {
        _uiState.value = _uiState.value.copy(loading = true, loadError = null)
        // observePage cancels the earlier collection first, so retrying never leaves two page
        // collectors writing state.
        observePage()
    }

    fun selectPlan(planKey: String) {
        val current = _uiState.value
        if (current.paying || current.confirming) return
        val plans = current.page?.membership?.plans.orEmpty()
        // An unknown key is ignored, so selectedPlanKey only changes to a key that appears in the
        // loaded plans.
        if (plans.any { it.key == planKey }) {
            _uiState.value = current.copy(selectedPlanKey = planKey, paymentError = null)
        }
    }

    fun purchase() {
        val current = _uiState.value
        if (current.paying || current.confirming) return

        // If the page, membership or viewer has not loaded, this returns without setting any
        // error.
        val page = current.page ?: return
        val membership = page.membership ?: return
        val viewer = page.viewer ?: return

        // The checks run in this order, so the first one that fails sets the only error code
        // shown.
        if (!membership.enabled) {
            setPaymentError("MEMBERSHIP_NOT_ENABLED")
            return
        }
        if (viewer.isManager) {
            setPaymentError("ALREADY_SPACE_MANAGER")
            return
        }
        if (viewer.isPermanentMember) {
            setPaymentError("ALREADY_PERMANENT_MEMBER")
            return
        }

        val selectedPlanKey = current.selectedPlanKey
        if (selectedPlanKey.isNullOrBlank()) {
            setPaymentError("PLAN_NOT_SELECTED")
            return
        }

        viewModelScope.launch {
            // Clears any earlier success and error before the request, so the UI shows only the
            // result of this attempt.
            _uiState.value = _uiState.value.copy(paying = true, confirming = false, paymentError = null, paymentSuccess = false)
            repository.createPurchase(spaceId, selectedPlanKey)
                .onSuccess { response ->
                    val purchase = response.purchase
                    val payment = response.payment
                    if (purchase == null || payment == null) {
                        _uiState.value = _uiState.value.copy(
                            paying = false,
                            paymentError = "INVALID_PURCHASE_RESPONSE",
                        )
                        return@onSuccess
                    }

                    // This is stored before the launch so that a bus result arriving during or
                    // after the launch can be matched to this purchase.
                    pendingOutTradeNo = purchase.outTradeNo
                    // A successful launch leaves paying true. The outcome comes later through
                    // WechatPayResultBus and not from this call.
                    wechatPayLauncher.launch(payment)
                        .onFailure { throwable ->
                            pendingOutTradeNo = null
                            _uiState.value = _uiState.value.copy(
                                paying = false,
                                paymentError = throwable.message ?: "WECHAT_PAY_LAUNCH_FAILED",
                            )
                        }
                }
                .onFailure { throwable ->
                    pendingOutTradeNo = null
                    _uiState.value = _uiState.value.copy(
                        paying = false,
                        paymentError = throwable.message ?: "CREATE_PURCHASE_FAILED",
                    )
                }
        }
    }

    fun consumePaymentSuccess() {
        // paymentSuccess is a one-time signal. It stays true until the UI calls this after
        // reacting to it.
        _uiState.value = _uiState.value.copy(paymentSuccess = false)
    }

    fun clearPaymentError() {
        _uiState.value = _uiState.value.copy(paymentError = null)
    }

    private fun observePage() {
        pageJob?.cancel()
        pageJob = viewModelScope.launch {
            // collectLatest cancels handling of an older emission when a newer one arrives, so
            // only the newest page result is applied.
            repository.observePage(spaceId).collectLatest { result ->
                result
                    .onSuccess { response ->
                        if (!response.ok) {
                            // A response that is not ok keeps the previous page in state and only
                            // sets the error.
                            _uiState.value = _uiState.value.copy(
                                loading = false,
                                loadError = response.code ?: "MEMBERSHIP_LOAD_FAILED",
                            )
                            return@onSuccess
                        }

                        // If the current selection still exists in the new plans it is kept.
                        // Otherwise the first plan is chosen. For example, if "yearly" was
                        // selected and the new page lists only "monthly" and "lifetime", the
                        // selection becomes "monthly". With no plans it becomes null.
                        val defaultPlan = response.membership?.plans?.firstOrNull()?.key
                        val currentSelectedPlanKey = _uiState.value.selectedPlanKey
                        val selectedPlanKey = response.membership
                            ?.plans
                            ?.any { it.key == currentSelectedPlanKey } == true
                        _uiState.value = _uiState.value.copy(
                            loading = false,
                            loadError = null,
                            page = response,
                            selectedPlanKey = if (selectedPlanKey) currentSelectedPlanKey else defaultPlan,
                        )
                    }
                    .onFailure { throwable ->
                        _uiState.value = _uiState.value.copy(
                            loading = false,
                            loadError = throwable.message ?: "MEMBERSHIP_LOAD_FAILED",
                        )
                    }
            }
        }
    }

    private fun observeWechatPaymentResult() {
        paymentResultJob?.cancel()
        paymentResultJob = viewModelScope.launch {
            WechatPayResultBus.results.collect { result ->
                val outTradeNo = pendingOutTradeNo ?: return@collect
                when (result.errCode) {
                    // Polling runs inside this collector. The next bus result is not handled until
                    // confirmPurchase returns.
                    0 -> {
                        _uiState.value = _uiState.value.copy(
                            paying = false,
                            confirming = true,
                            paymentError = null,
                        )
                        confirmPurchase(outTradeNo)
                    }
                    -2 -> {
                        // An error code of -2 ends the payment with no error message. Every other
                        // non-zero code shows the SDK's error text.
                        pendingOutTradeNo = null
                        _uiState.value = _uiState.value.copy(
                            paying = false,
                            confirming = false,
                            paymentError = null,
                        )
                    }
                    else -> {
                        pendingOutTradeNo = null
                        // A null or blank errStr falls back to WECHAT_PAY_FAILED.
                        _uiState.value = _uiState.value.copy(
                            paying = false,
                            confirming = false,
                            paymentError = result.errStr?.takeIf { it.isNotBlank() } ?: "WECHAT_PAY_FAILED",
                        )
                    }
                }
            }
        }
    }

    // Polls the purchase status until it settles, fails, or the attempts run out.
    private suspend fun confirmPurchase(outTradeNo: String) {
        // The first attempt runs at once, and later attempts wait 800 ms each. Ten attempts
        // therefore add up to about 9 × 800 = 7.2 s of waiting, plus the time the requests take.
        repeat(STATUS_POLL_MAX_ATTEMPTS) { attempt ->
            if (attempt > 0) {
                delay(STATUS_POLL_INTERVAL)
            }

            // A failed request becomes null here and counts like an unsettled status, so the loop
            // simply moves on to the next attempt.
            val response = repository.getPurchaseStatus(outTradeNo).getOrNull()
            if (response?.ok == true && response.found) {
                // Any status other than these three leaves the loop polling.
                when (response.status) {
                    "settled" -> {
                        pendingOutTradeNo = null
                        _uiState.value = _uiState.value.copy(
                            paying = false,
                            confirming = false,
                            paymentError = null,
                            paymentSuccess = true,
                        )
                        return
                    }
                    "failed", "canceled" -> {
                        pendingOutTradeNo = null
                        _uiState.value = _uiState.value.copy(
                            paying = false,
                            confirming = false,
                            paymentError = response.failureCode ?: "MEMBERSHIP_PAYMENT_NOT_SETTLED",
                        )
                        return
                    }
                }
            }
        }

        // All attempts ran out without a final status. Clearing the pending trade number means
        // later bus results are ignored, and the CONFIRMING code tells the UI the outcome is still
        // unknown.
        pendingOutTradeNo = null
        _uiState.value = _uiState.value.copy(
            paying = false,
            confirming = false,
            paymentError = "MEMBERSHIP_PAYMENT_CONFIRMING",
        )
    }

    /**
     * Only the error field changes. paying and confirming keep their values.
     */
    private fun setPaymentError(code: String) {
        _uiState.value = _uiState.value.copy(paymentError = code)
    }

    companion object {
        private const val STATUS_POLL_MAX_ATTEMPTS = 10
        /**
         * Used with STATUS_POLL_MAX_ATTEMPTS in confirmPurchase. It is the pause before every
         * attempt except the first.
         */
        private val STATUS_POLL_INTERVAL = 800.toDuration(DurationUnit.MILLISECONDS)
    }
}
