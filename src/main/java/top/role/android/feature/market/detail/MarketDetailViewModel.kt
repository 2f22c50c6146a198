/*
 * Drives a market listing detail screen: it streams the listing from the repository into one
 * StateFlow, collects the buyer's quantity and shipping inputs, and turns a purchase into a
 * created order plus a WeChat payment launch. The payment outcome arrives separately on the shared
 * WechatPayResultBus, and pendingOrderId and pendingOutTradeNo tie that result back to the order
 * just created. Every end state clears both, so a bus result with no pending trade number is
 * dropped. A success result starts status polling, which ends in paid, cancelled, refunded or a
 * still-confirming error. start must be called to load the listing, while the bus collector runs
 * from construction.
 */
package top.role.android.feature.market.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import top.role.android.core.model.market.CreateMarketPurchaseRequest
import top.role.android.core.model.market.MarketShippingInfo
import top.role.android.core.model.region.MarketRegionSelection
import top.role.android.core.payment.WechatPayLauncher
import top.role.android.core.payment.WechatPayResultBus

class MarketDetailViewModel(
    private val listingId: String,
    private val repository: MarketDetailRepository,
    private val wechatPayLauncher: WechatPayLauncher,
) : ViewModel() {
    /**
     * The running detail collection; start checks whether it is active so it never launches a
     * second collector, and showSignedOut and retry cancel it.
     */
    private var observeJob: Job? = null
    private var paymentResultJob: Job? = null
    /**
     * Kept as the fallback order id when the status response reports a blank orderId.
     */
    private var pendingOrderId: String? = null
    /**
     * Set only after createPurchase succeeds; while it is null, every result from the payment bus
     * is ignored.
     */
    private var pendingOutTradeNo: String? = null

    /**
     * Every update reads the current value and copies it, so fields not named in a copy keep their
     * earlier values.
     */
    private val _uiState = MutableStateFlow(MarketDetailUiState())
    val uiState: StateFlow<MarketDetailUiState> = _uiState.asStateFlow()

    /**
     * Subscribing at construction means a payment result can be handled even if start has not been
     * called.
     */
    init {
        observeWechatPaymentResult()
    }

    /**
     * Does nothing while a collection is still active; once the flow has completed, a call starts
     * a new one.
     */
    fun start() {
        if (observeJob?.isActive == true) {
            return
        }
        observeDetail()
    }

    /**
     * Replaces the whole state, dropping the listing and all typed inputs, and clears the pending
     * ids so a late payment result is ignored.
     */
    fun showSignedOut() {
        observeJob?.cancel()
        observeJob = null
        pendingOrderId = null
        pendingOutTradeNo = null
        _uiState.value = MarketDetailUiState(signedOut = true)
    }

    /**
     * Unlike start, this always cancels the current collection and begins a new one, even if it is
     * still active.
     */
    fun retry() {
        observeJob?.cancel()
        observeJob = null
        observeDetail()
    }

    private fun observeDetail() {
        // The previous listing stays in the state during reloading, because only the loading and
        // error fields change here.
        _uiState.value = _uiState.value.copy(loading = true, signedOut = false, errorMessage = null)
        observeJob = viewModelScope.launch {
            repository.observeDetail(listingId).collect { result ->
                result
                    .onSuccess { payload ->
                        val listing = payload.listing
                        // A payload that is not ok, or that has no listing, shows its code or the
                        // fixed fallback text; any listing from an earlier emission stays in
                        // place.
                        if (!payload.ok || listing == null) {
                            _uiState.value = _uiState.value.copy(
                                loading = false,
                                errorMessage = payload.code ?: "单品不可用",
                            )
                            return@onSuccess
                        }
                        _uiState.value = _uiState.value.copy(
                            loading = false,
                            listing = listing,
                            errorMessage = null,
                        )
                    }
                    .onFailure { error ->
                        _uiState.value = _uiState.value.copy(
                            loading = false,
                            errorMessage = error.message ?: "加载单品失败",
                        )
                    }
            }
        }
    }

    /**
     * Quantity never drops below 1 (2.0 becomes 1.0; at 1.0 nothing happens) and is frozen while
     * paying or confirming.
     */
    fun decreaseQuantity() {
        val current = _uiState.value
        if (current.paying || current.confirming || current.quantity <= 1.0) return
        _uiState.value = current.copy(quantity = current.quantity - 1.0, paymentError = null)
    }

    fun increaseQuantity() {
        val current = _uiState.value
        if (current.paying || current.confirming) return
        val listing = current.listing ?: return
        if (!listing.allowMultiQuantity) return
        // For "unlimited" stock there is no cap; otherwise stockCount caps it, e.g. with
        // stockCount 3.0 a quantity of 3.0 stays at 3.0.
        val maxQuantity = if (listing.stockMode == "unlimited") {
            null
        } else {
            listing.stockCount
        }
        if (maxQuantity != null && current.quantity >= maxQuantity) return
        _uiState.value = current.copy(quantity = current.quantity + 1.0, paymentError = null)
    }

    /**
     * Each input setter also clears paymentError, so a stale error goes away as soon as the buyer
     * edits a field.
     */
    fun selectRegion(region: MarketRegionSelection) {
        _uiState.value = _uiState.value.copy(selectedRegion = region, paymentError = null)
    }

    fun updateReceiverName(value: String) {
        _uiState.value = _uiState.value.copy(receiverName = value, paymentError = null)
    }

    fun updateReceiverPhone(value: String) {
        _uiState.value = _uiState.value.copy(receiverPhone = value, paymentError = null)
    }

    fun updateAddressLine1(value: String) {
        _uiState.value = _uiState.value.copy(addressLine1 = value, paymentError = null)
    }

    fun updatePostalCode(value: String) {
        _uiState.value = _uiState.value.copy(postalCode = value, paymentError = null)
    }

    fun updateBuyerNote(value: String) {
        _uiState.value = _uiState.value.copy(buyerNote = value, paymentError = null)
    }

    /**
     * The checks run in this order: busy state, listing present, quantity, stock, then shipping
     * fields; the first failed check sets its error code and stops.
     */
    fun purchase() {
        val current = _uiState.value
        if (current.paying || current.confirming) return
        val listing = current.listing ?: return
        if (current.quantity < 1) {
            _uiState.value = current.copy(paymentError = "INVALID_MARKET_QUANTITY")
            return
        }

        // Outside "unlimited" mode a null stockCount counts as 0.0 and is rejected; with stock 2.0
        // a quantity of 3.0 gives MARKET_STOCK_NOT_ENOUGH.
        val availableStock = if (listing.stockMode == "unlimited") {
            null
        } else {
            listing.stockCount ?: 0.0
        }
        if (availableStock != null && (availableStock <= 0.0 || current.quantity > availableStock)) {
            _uiState.value = current.copy(paymentError = "MARKET_STOCK_NOT_ENOUGH")
            return
        }

        val needsShippingAddress = listing.needsShippingAddress
        val selectedRegion = current.selectedRegion
        val shippingInfo = if (needsShippingAddress) {
            // Name, phone and address line must be non-blank and a region must be chosen; the
            // postal code is optional and is sent as null when it trims to empty.
            if (current.receiverName.isBlank() || current.receiverPhone.isBlank() || selectedRegion == null || current.addressLine1.isBlank()) {
                _uiState.value = current.copy(paymentError = "SHIPPING_ADDRESS_REQUIRED")
                return
            }
            MarketShippingInfo(
                receiverName = current.receiverName.trim(),
                receiverPhone = current.receiverPhone.trim(),
                regionText = selectedRegion.regionText,
                addressLine1 = current.addressLine1.trim(),
                postalCode = current.postalCode.trim().takeIf { it.isNotEmpty() },
            )
        } else {
            null
        }

        viewModelScope.launch {
            // This also clears any earlier success and purchased order id, so the screen does not
            // show a result from a previous purchase.
            _uiState.value = _uiState.value.copy(
                paying = true,
                confirming = false,
                paymentError = null,
                paymentSuccess = false,
                purchasedOrderId = null,
            )
            // The request sends quantity only when the listing allows multiple units, and null
            // otherwise.
            repository.createPurchase(
                CreateMarketPurchaseRequest(
                    listingId = listingId,
                    quantity = if (listing.allowMultiQuantity) current.quantity else null,
                    shippingInfo = shippingInfo,
                    buyerNote = current.buyerNote.trim().takeIf { it.isNotEmpty() },
                ),
            )
                .onSuccess { payload ->
                    val purchase = payload.purchase
                    val payment = payload.payment
                    // A payload that is not ok, or that lacks the purchase or the payment, counts
                    // as a failure; the error prefers code, then message, then a fixed code.
                    if (!payload.ok || purchase == null || payment == null) {
                        pendingOrderId = null
                        pendingOutTradeNo = null
                        _uiState.value = _uiState.value.copy(
                            paying = false,
                            paymentError = payload.code ?: payload.message ?: "CREATE_MARKET_PURCHASE_FAILED",
                        )
                        return@onSuccess
                    }

                    // The ids are stored before the launch so the result arriving on the bus can
                    // be matched to this order.
                    pendingOrderId = purchase.orderId
                    pendingOutTradeNo = purchase.outTradeNo
                    // Only a launch failure is handled here; after a successful launch, paying
                    // stays true until the bus delivers a result.
                    wechatPayLauncher.launch(payment).onFailure { error ->
                        pendingOrderId = null
                        pendingOutTradeNo = null
                        _uiState.value = _uiState.value.copy(
                            paying = false,
                            confirming = false,
                            paymentError = error.message ?: "WECHAT_PAY_LAUNCH_FAILED",
                        )
                    }
                }
                .onFailure { error ->
                    pendingOrderId = null
                    pendingOutTradeNo = null
                    _uiState.value = _uiState.value.copy(
                        paying = false,
                        confirming = false,
                        paymentError = error.message ?: "CREATE_MARKET_PURCHASE_FAILED",
                    )
                }
        }
    }

    private fun observeWechatPaymentResult() {
        paymentResultJob?.cancel()
        // Runs for the ViewModel's lifetime; a result that arrives when no trade number is pending
        // returns early, for example after showSignedOut or after an order has already reached an
        // end state.
        paymentResultJob = viewModelScope.launch {
            WechatPayResultBus.results.collect { result ->
                val outTradeNo = pendingOutTradeNo ?: return@collect
                // errCode 0 moves to confirming and polls, -2 clears the pending order with no
                // error, and any other code shows errStr or WECHAT_PAY_FAILED.
                when (result.errCode) {
                    0 -> {
                        _uiState.value = _uiState.value.copy(
                            paying = false,
                            confirming = true,
                            paymentError = null,
                        )
                        // Polling runs inside this collector, so it handles no further bus result
                        // until confirmPurchase returns.
                        confirmPurchase(outTradeNo)
                    }
                    -2 -> {
                        pendingOrderId = null
                        pendingOutTradeNo = null
                        _uiState.value = _uiState.value.copy(paying = false, confirming = false, paymentError = null)
                    }
                    else -> {
                        pendingOrderId = null
                        pendingOutTradeNo = null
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

    /**
     * The first query runs at once and each later one after an 800 ms delay, so ten attempts wait
     * through nine delays of 7.2 s in total. A failed request, a response that is not ok, or an
     * unfound purchase each use up an attempt.
     */
    private suspend fun confirmPurchase(outTradeNo: String) {
        repeat(STATUS_POLL_MAX_ATTEMPTS) { attempt ->
            if (attempt > 0) {
                delay(STATUS_POLL_INTERVAL)
            }
            val status = repository.getPurchaseStatus(outTradeNo).getOrNull()
            if (status?.ok == true && status.found) {
                // Any other status (e.g. "pending") keeps polling.
                when (status.status) {
                    "paid" -> {
                        // The server's orderId wins when it is non-blank; otherwise the id saved
                        // at order creation is used.
                        val orderId = status.orderId.takeIf { it.isNotBlank() } ?: pendingOrderId
                        pendingOrderId = null
                        pendingOutTradeNo = null
                        _uiState.value = _uiState.value.copy(
                            paying = false,
                            confirming = false,
                            purchasedOrderId = orderId,
                            paymentSuccess = true,
                            paymentError = null,
                        )
                        return
                    }
                    "cancelled", "refunded" -> {
                        // Both statuses end the flow and map to their own error code.
                        pendingOrderId = null
                        pendingOutTradeNo = null
                        _uiState.value = _uiState.value.copy(
                            paying = false,
                            confirming = false,
                            paymentError = if (status.status == "cancelled") {
                                "MARKET_ORDER_CANCELLED"
                            } else {
                                "MARKET_ORDER_REFUNDED"
                            },
                        )
                        return
                    }
                }
            }
        }
        // After all attempts pass without a final status, it ends with MARKET_PAYMENT_CONFIRMING
        // instead of success, and clears the pending ids so any late bus result is ignored.
        pendingOrderId = null
        pendingOutTradeNo = null
        _uiState.value = _uiState.value.copy(
            paying = false,
            confirming = false,
            paymentError = "MARKET_PAYMENT_CONFIRMING",
        )
    }

    /**
     * Resets the success flag and order id once the screen has acted on them, so the success is
     * not handled again.
     */
    fun consumePaymentSuccess() {
        _uiState.value = _uiState.value.copy(paymentSuccess = false, purchasedOrderId = null)
    }

    /**
     * Clears only the payment error; loading errors live in errorMessage and are left as they are.
     */
    fun clearPaymentError() {
        _uiState.value = _uiState.value.copy(paymentError = null)
    }

    companion object {
        /**
         * Polling runs at most STATUS_POLL_MAX_ATTEMPTS times, with STATUS_POLL_INTERVAL between
         * attempts.
         */
        private const val STATUS_POLL_MAX_ATTEMPTS = 10
        private val STATUS_POLL_INTERVAL = 800.toDuration(DurationUnit.MILLISECONDS)
    }
}
