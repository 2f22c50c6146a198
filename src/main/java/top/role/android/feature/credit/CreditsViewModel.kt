/*
 * Runs the Credits purchase screen by collecting three streams in viewModelScope: purchase
 * options, recent purchases and the app-wide WeChat pay result bus. A purchase moves through
 * createPurchase or continuePurchase, then the repository, then wechatPayLauncher, and it stores
 * the order number in pendingOutTradeNo. A later bus result with errCode 0 starts confirmPurchase,
 * which polls the backend for settlement. The paying, confirming and purchasingPackKey flags in
 * the shared state act as a busy guard, so only one order runs at a time. pendingOutTradeNo must
 * be set before the launcher runs, or the success callback has no order to confirm.
 */
package top.role.android.feature.credit

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlin.math.round
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import top.role.android.core.model.account.CreateCreditPurchaseRequest
import top.role.android.core.model.account.MobileCreditPurchaseOption
import top.role.android.core.model.account.MobileRecentCreditPurchase
import top.role.android.core.payment.WechatPayLauncher
import top.role.android.core.payment.WechatPayResultBus

/**
 * 管理 Credits 额度与独立充值订单流程。
 *
 * 初始化时分别订阅充值档位与最近购买记录。
 * 充值成功不等于额度已到账: WeChat 回调成功后仍需轮询后端入账结果。
 */
class CreditsViewModel(
    private val repository: CreditsRepository,
    private val wechatPayLauncher: WechatPayLauncher,
) : ViewModel() {
    /**
     * Every change goes through update, which applies the copy atomically against the latest
     * value, so changes from different coroutines do not overwrite one another.
     */
    private val _uiState = MutableStateFlow(CreditsUiState())
    val uiState: StateFlow<CreditsUiState> = _uiState.asStateFlow()

    /**
     * This is non-null only from the moment an order is handed to the launcher until its terminal
     * outcome. Each failure, cancel, settle or timeout branch sets it back to null.
     */
    private var pendingOutTradeNo: String? = null
    /**
     * This holds the bus collector. In init it is still null, so the cancel at the start of
     * observeWechatPaymentResult does nothing there.
     */
    private var paymentResultJob: Job? = null

    /**
     * The three collectors run until the ViewModel is cleared. The repository flows can emit more
     * than once, and each emission replaces the matching part of the state.
     */
    init {
        observePurchaseOptions()
        observeRecentPurchases()
        observeWechatPaymentResult()
    }

    /** 加载固定充值档位与 custom 开关。 */
    private fun observePurchaseOptions() {
        viewModelScope.launch {
            // Each emission is a Result. A success replaces packs and custom and clears any
            // earlier load error.
            repository.observePurchaseOptions().collect { result ->
                result
                    .onSuccess { response ->
                        _uiState.update {
                            it.copy(
                                packs = response.packs,
                                custom = response.custom,
                                loading = false,
                                errorMessage = null,
                            )
                        }
                    }.onFailure {
                        // A failure keeps any packs from an earlier success and only ends loading
                        // with a message.
                        _uiState.update {
                            it.copy(
                                loading = false,
                                errorMessage = "暂时无法加载 Credits 购买选项。",
                            )
                        }
                    }
            }
        }
    }

    /** 加载最近购买订单列表。 */
    private fun observeRecentPurchases() {
        viewModelScope.launch {
            repository.observeRecentPurchases().collect { result ->
                result
                    .onSuccess { response ->
                        _uiState.update {
                            it.copy(
                                recentPurchases = response.items,
                                recentLoading = false,
                            )
                        }
                    }.onFailure {
                        // A failure only hides the loading indicator. recentPurchases keeps its
                        // previous value and no error is shown.
                        _uiState.update { it.copy(recentLoading = false) }
                    }
            }
        }
    }

    /** 接收微信 SDK 回调，驱动同一笔订单开始后端结算轮询。 */
    private fun observeWechatPaymentResult() {
        paymentResultJob?.cancel()
        paymentResultJob = viewModelScope.launch {
            WechatPayResultBus.results.collect { paymentResult ->
                val outTradeNo = pendingOutTradeNo ?: return@collect
                // 0 is success. -2 resets everything with no error message. Any other code becomes
                // a failure with the SDK's error text.
                when (paymentResult.errCode) {
                    0 -> {
                        _uiState.update {
                            it.copy(
                                paying = false,
                                confirming = true,
                                purchaseErrorMessage = null,
                            )
                        }
                        // confirmPurchase suspends inside collect, so this collector takes no
                        // further bus results until polling ends.
                        confirmPurchase(outTradeNo)
                    }
                    -2 -> {
                        pendingOutTradeNo = null
                        _uiState.update {
                            it.copy(
                                purchasingPackKey = null,
                                paying = false,
                                confirming = false,
                                purchaseErrorMessage = null,
                            )
                        }
                    }
                    else -> {
                        pendingOutTradeNo = null
                        _uiState.update {
                            // A null or blank errStr falls back to the fixed code string
                            // WECHAT_PAY_FAILED.
                            it.copy(
                                purchasingPackKey = null,
                                paying = false,
                                confirming = false,
                                purchaseErrorMessage = paymentResult.errStr?.takeIf(String::isNotBlank)
                                    ?: "WECHAT_PAY_FAILED",
                            )
                        }
                    }
                }
            }
        }
    }

    /** 更新自定义额度输入；支付或确认过程中忽略输入。 */
    fun updateCustomAmount(value: String) {
        val state = _uiState.value
        // Only paying and confirming block edits here. A set purchasingPackKey does not, so the
        // text can change while an order request is still in flight.
        if (state.paying || state.confirming) {
            return
        }
        _uiState.update {
            it.copy(customAmountText = value, purchaseErrorMessage = null)
        }
    }

    /** 触发固定档位购买, 请求中只传 packKey。 */
    fun purchaseFixedPack(pack: MobileCreditPurchaseOption) {
        // The busy check happens inside createPurchase, and the server resolves the pack from its
        // key.
        createPurchase(CreateCreditPurchaseRequest(packKey = pack.packKey))
    }

    /** 校验自定义金额边界后购买 custom 档位；金额换算为分后发送给服务端。 */
    fun purchaseCustomPack() {
        val state = _uiState.value
        // These early returns exit silently with no error shown, for example when custom purchases
        // are disabled.
        if (state.paying || state.confirming) return
        val customOption = state.custom ?: return
        if (!customOption.enabled) return

        // For example, "10.5" becomes 1050.0. "0.004" passes the positivity check but rounds to
        // 0.0, so the minimum check below decides it.
        val amountMinor = parseCustomAmountMinor(state.customAmountText)
        if (amountMinor == null) {
            setPurchaseError("请输入有效的充值金额。")
            return
        }

        if (amountMinor < customOption.minAmountMinor) {
            setPurchaseError("充值金额低于最低限制。")
            return
        }

        // Both bounds are inclusive: an amount equal to minAmountMinor or maxAmountMinor passes.
        if (amountMinor > customOption.maxAmountMinor) {
            setPurchaseError("充值金额超过最高限制。")
            return
        }

        // While this order runs, purchasingPackKey is "custom", which marks the custom entry as
        // the one in progress.
        createPurchase(
            CreateCreditPurchaseRequest(
                packKey = "custom",
                customAmountMinor = amountMinor,
            ),
        )
    }

    /**
     * 创建购买订单并打开微信支付。
     *
     * 这里故意不更新额度，只记录 pendingOutTradeNo 等待 SDK 回调；
     * SDK 成功回调之后还要调用后端确认到账结果。
     */
    private fun createPurchase(request: CreateCreditPurchaseRequest) {
        val state = _uiState.value
        // The check on purchasingPackKey also blocks a second tap while the order request is still
        // in flight, before paying is visible to other checks.
        if (state.paying || state.confirming || state.purchasingPackKey != null) return

        viewModelScope.launch {
            // paymentSuccess is reset so a success from an earlier order is not shown again for
            // this one.
            _uiState.update {
                it.copy(
                    purchasingPackKey = request.packKey,
                    paying = true,
                    confirming = false,
                    paymentSuccess = false,
                    purchaseErrorMessage = null,
                )
            }

            repository.createPurchase(request)
                .onSuccess { response ->
                    val purchase = response.purchase
                    val payment = response.payment
                    // A transport success can still be a business failure. The server message is
                    // preferred, then a translation of the code.
                    if (!response.ok || purchase == null || payment == null) {
                        pendingOutTradeNo = null
                        _uiState.update {
                            it.copy(
                                purchasingPackKey = null,
                                paying = false,
                                confirming = false,
                                purchaseErrorMessage = response.message
                                    ?: creditPurchaseErrorMessage(response.code),
                            )
                        }
                        return@launch
                    }

                    // When launch succeeds, paying stays true and nothing else changes. The bus
                    // callback alone moves the flow on.
                    pendingOutTradeNo = purchase.outTradeNo
                    wechatPayLauncher.launch(payment)
                        .onFailure { error ->
                            pendingOutTradeNo = null
                            _uiState.update {
                                it.copy(
                                    purchasingPackKey = null,
                                    paying = false,
                                    confirming = false,
                                    purchaseErrorMessage = error.message ?: "WECHAT_PAY_LAUNCH_FAILED",
                                )
                            }
                        }
                }
                .onFailure { error ->
                    pendingOutTradeNo = null
                    _uiState.update {
                        it.copy(
                            purchasingPackKey = null,
                            paying = false,
                            confirming = false,
                            purchaseErrorMessage = error.message ?: "CREATE_CREDIT_PURCHASE_FAILED",
                        )
                    }
                }
        }
    }

    /** 轮询购买订单结算状态，最多 STATUS_POLL_MAX_ATTEMPTS 次。 */
    private suspend fun confirmPurchase(outTradeNo: String) {
        // Attempt 0 runs at once and each later attempt waits first. That gives 10 requests and 9
        // waits of 800 ms, about 7.2 s of waiting in total.
        repeat(STATUS_POLL_MAX_ATTEMPTS) { attempt ->
            if (attempt > 0) {
                delay(STATUS_POLL_INTERVAL)
            }
            // A failed request, or a response that is not ok or not found, uses up one attempt and
            // moves on to the next.
            val response = repository.getPurchaseStatus(outTradeNo).getOrNull() ?: return@repeat
            if (!response.ok || !response.found) return@repeat

            // "paid" and "pending" keep polling, and so does any status not listed, because this
            // when has no else.
            when (response.status) {
                "settled" -> {
                    // Only this branch sets paymentSuccess. It stays true until
                    // consumePaymentSuccess clears it, and the custom amount text is emptied.
                    pendingOutTradeNo = null
                    _uiState.update {
                        it.copy(
                            customAmountText = "",
                            purchasingPackKey = null,
                            paying = false,
                            confirming = false,
                            paymentSuccess = true,
                            purchaseErrorMessage = null,
                        )
                    }
                    return
                }
                "failed", "canceled" -> {
                    pendingOutTradeNo = null
                    _uiState.update {
                        it.copy(
                            purchasingPackKey = null,
                            paying = false,
                            confirming = false,
                            purchaseErrorMessage = response.failureCode ?: "CREDIT_PAYMENT_NOT_SETTLED",
                        )
                    }
                    return
                }
                "paid", "pending" -> Unit
            }
        }

        // This is reached only when every attempt passed without a settled, failed or canceled
        // status. The code string CREDIT_PAYMENT_CONFIRMING is used as the message, and the order
        // is dropped from tracking.
        pendingOutTradeNo = null
        _uiState.update {
            it.copy(
                purchasingPackKey = null,
                paying = false,
                confirming = false,
                purchaseErrorMessage = "CREDIT_PAYMENT_CONFIRMING",
            )
        }
    }

    /** UI 消费成功提示后清除瞬时状态, 后续 StateFlow 不再重复显示成功反馈。 */
    fun consumePaymentSuccess() {
        // Call this after showing the success feedback, so a collector that re-reads the state
        // does not react to it twice.
        _uiState.update { it.copy(paymentSuccess = false) }
    }

    /** 用户收起错误提示后的状态清理。 */
    fun clearPurchaseError() {
        _uiState.update { it.copy(purchaseErrorMessage = null) }
    }

    /** 列表项点击入口，只处理仍可继续的 pending 订单。 */
    fun continuePurchase(purchase: MobileRecentCreditPurchase) {
        val state = _uiState.value
        // This is the same busy guard as createPurchase, so a list tap cannot start a second
        // order.
        if (state.paying || state.confirming || state.purchasingPackKey != null) return
        if (purchase.status != "pending") return
        // dueAt is compared with System.currentTimeMillis, so it is read as epoch milliseconds.
        // Expiry is inclusive, so dueAt 1000 at now 1000 counts as expired. A null dueAt never
        // expires.
        if (purchase.dueAt?.let { System.currentTimeMillis() >= it.toLong() } == true) {
            setPurchaseError("该购买订单已过期，请重新购买。")
            return
        }

        continuePurchase(purchase.outTradeNo)
    }

    /**
     * 用原 BillingIntent 重建支付参数并拉起微信支付。
     *
     * 只有成功创建最新 payParams 后才更新 pendingOutTradeNo，支付结果回调才能继续确认这笔订单。
     */
    private fun continuePurchase(outTradeNo: String) {
        // A blank order number returns without any state change or error.
        if (outTradeNo.isBlank()) return

        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    purchasingPackKey = "continue:$outTradeNo",
                    paying = true,
                    confirming = false,
                    paymentSuccess = false,
                    purchaseErrorMessage = null,
                )
            }

            repository.continuePurchase(outTradeNo)
                .onSuccess { response ->
                    val purchase = response.purchase
                    val payment = response.payment
                    if (!response.ok || purchase == null || payment == null) {
                        pendingOutTradeNo = null
                        _uiState.update {
                            it.copy(
                                purchasingPackKey = null,
                                paying = false,
                                confirming = false,
                                purchaseErrorMessage = response.message
                                    ?: continuePurchaseErrorMessage(response.code),
                            )
                        }
                        return@launch
                    }

                    // The number stored is the one returned by the server, not the argument, and
                    // the bus callback confirms that order.
                    pendingOutTradeNo = purchase.outTradeNo
                    wechatPayLauncher.launch(payment)
                        .onFailure { error ->
                            pendingOutTradeNo = null
                            _uiState.update {
                                it.copy(
                                    purchasingPackKey = null,
                                    paying = false,
                                    confirming = false,
                                    purchaseErrorMessage = error.message ?: "WECHAT_PAY_LAUNCH_FAILED",
                                )
                            }
                        }
                }
                .onFailure { error ->
                    pendingOutTradeNo = null
                    _uiState.update {
                        it.copy(
                            purchasingPackKey = null,
                            paying = false,
                            confirming = false,
                            purchaseErrorMessage = error.message ?: "CONTINUE_CREDIT_PURCHASE_FAILED",
                        )
                    }
                }
        }
    }

    /**
     * Only the message changes. The busy flags and the pending order are left as they are.
     */
    private fun setPurchaseError(message: String) {
        _uiState.update { it.copy(purchaseErrorMessage = message) }
    }

    /**
     * 将用户输入的金额文本换算为 minor unit（乘以 100 后取整）。
     *
     * 无效、非有限或非正数的输入返回 null。
     */
    private fun parseCustomAmountMinor(value: String): Double? {
        val amount = value.trim().toDoubleOrNull() ?: return null
        if (!amount.isFinite() || amount <= 0) return null
        return round(amount * 100)
    }

    /**
     * A known code maps to a fixed Chinese message. An unknown non-blank code is shown as it is,
     * and a null or blank code gets the generic text.
     */
    private fun creditPurchaseErrorMessage(code: String?): String =
        when (code) {
            "CREDIT_PACK_NOT_FOUND" -> "该充值档位暂不可用。"
            "INVALID_CUSTOM_AMOUNT" -> "请输入有效的充值金额。"
            "CUSTOM_AMOUNT_TOO_SMALL" -> "充值金额低于最低限制。"
            "CUSTOM_AMOUNT_TOO_LARGE" -> "充值金额超过最高限制。"
            "INVALID_CUSTOM_CREDITS" -> "无法计算本次充值 Credits。"
            "UNSUPPORTED_CURRENCY" -> "当前币种暂不支持购买。"
            "USER_NOT_FOUND" -> "当前账户不可用，请重新登录。"
            else -> code?.takeIf(String::isNotBlank) ?: "暂时无法创建 Credits 购买订单。"
        }

    /**
     * This has the same fallback order as creditPurchaseErrorMessage, but covers the codes from
     * the continue request.
     */
    private fun continuePurchaseErrorMessage(code: String?): String =
        when (code) {
            "BILLING_INTENT_NOT_FOUND" -> "未找到该购买订单。"
            "BILLING_INTENT_NOT_PENDING" -> "该购买订单当前无法继续支付。"
            "BILLING_INTENT_EXPIRED" -> "该购买订单已过期，请重新购买。"
            "PAYMENT_CHANNEL_MISMATCH" -> "该订单的支付方式不匹配。"
            "WECHAT_PREPAY_ID_MISSING" -> "暂时无法获取微信支付信息。"
            else -> code?.takeIf(String::isNotBlank) ?: "暂时无法继续支付。"
        }

    companion object {
        /**
         * Together with STATUS_POLL_MAX_ATTEMPTS this sets how long settlement is polled before
         * the confirming message is shown.
         */
        private val STATUS_POLL_INTERVAL = 800.milliseconds
        private const val STATUS_POLL_MAX_ATTEMPTS = 10

        /** 创建注入仓库与微信支付启动器的 ViewModel 工厂。 */
        fun factory(
            repository: CreditsRepository,
            wechatPayLauncher: WechatPayLauncher,
        ): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                // The cast is guarded by the isAssignableFrom check below.
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    if (modelClass.isAssignableFrom(CreditsViewModel::class.java)) {
                        return CreditsViewModel(repository, wechatPayLauncher) as T
                    }
                    // Any class that CreditsViewModel cannot be assigned to makes the factory
                    // throw here.
                    throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
                }
            }
    }
}
