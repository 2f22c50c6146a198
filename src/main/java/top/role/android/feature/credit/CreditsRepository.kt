package top.role.android.feature.credit

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.Json

import top.role.android.core.convex.ConvexMobileClient
import top.role.android.core.model.account.ContinueCreditPurchaseRequest
import top.role.android.core.model.account.CreateCreditPurchaseRequest
import top.role.android.core.model.account.CreateCreditPurchaseResponse
import top.role.android.core.model.account.MobileCreditPurchaseOptionsResponse
import top.role.android.core.model.account.MobileCreditPurchaseStatusResponse
import top.role.android.core.model.account.MobileRecentCreditPurchasesResponse
import top.role.android.core.network.AppHttpClient

/**
 * Reads come from Convex subscriptions and order creation goes over HTTP.
 */
class CreditsRepository(
    private val convexClient: ConvexMobileClient,
    private val appHttpClient: AppHttpClient,
) {

    /**
     * Unknown response fields are ignored rather than failing decode, and null request fields are
     * omitted from the body instead of being sent as null.
     */
    private val json: Json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
    }

    // ── Convex real-time observers ──────────────────────────────────────────

    /**
     * Observe credit purchase options — subscribe once and collect continuously.
     */
    fun observePurchaseOptions(): Flow<Result<MobileCreditPurchaseOptionsResponse>> =
        convexClient.rawClient.subscribe<MobileCreditPurchaseOptionsResponse>(
            name = "mobile/native/account/get:getMobileCreditPurchaseOptions",
            args = emptyMap(),
        )

    /**
     * Observe recent credit purchases for the current user.
     */
    fun observeRecentPurchases(limit: Double = 10.0): Flow<Result<MobileRecentCreditPurchasesResponse>> =
        convexClient.rawClient.subscribe<MobileRecentCreditPurchasesResponse>(
            name = "mobile/native/purchase/credits:listMyRecentCreditPurchases",
            args = mapOf("limit" to limit),
        )

    // ── One-shot HTTP mutations ─────────────────────────────────────────────

    /**
     * Create a new credit purchase order.
     * Calls POST /api/pay/wechat/credit/app/create-order.
     */
    suspend fun createPurchase(
        request: CreateCreditPurchaseRequest,
    ): Result<CreateCreditPurchaseResponse> = runCatching {
        val bodyJson = json.encodeToString(CreateCreditPurchaseRequest.serializer(), request)
        val response = appHttpClient.postJson(CREDIT_CREATE_PATH, bodyJson)
        // Encoding, network and decoding errors all come back as Result.failure rather than being
        // thrown to the caller.
        json.decodeFromString(CreateCreditPurchaseResponse.serializer(), response.body)
    }

    /**
     * Query the status of a credit purchase by outTradeNo.
     * Subscribes once via Convex, takes the first emission.
     */
    suspend fun getPurchaseStatus(
        outTradeNo: String,
    ): Result<MobileCreditPurchaseStatusResponse> = runCatching {
        convexClient.rawClient.subscribe<MobileCreditPurchaseStatusResponse>(
            name = "mobile/native/purchase/credits:getAppCreditPurchaseStatus",
            args = mapOf("outTradeNo" to outTradeNo),
        ).first().getOrThrow()
    }

    /**
     * Continue (retry) payment for an existing order.
     * Calls POST /api/pay/wechat/credit/app/continue-order.
     */
    suspend fun continuePurchase(
        outTradeNo: String,
    ): Result<CreateCreditPurchaseResponse> = runCatching {
        val request = ContinueCreditPurchaseRequest(outTradeNo = outTradeNo)
        val bodyJson = json.encodeToString(ContinueCreditPurchaseRequest.serializer(), request)
        val response = appHttpClient.postJson("/api/pay/wechat/credit/app/continue-order", bodyJson)
        // Continuing an order returns the same response shape as creating one, so callers can
        // handle both results the same way.
        json.decodeFromString(CreateCreditPurchaseResponse.serializer(), response.body)
    }

    private companion object {
        const val CREDIT_CREATE_PATH = "/api/pay/wechat/credit/app/create-order"
    }
}
