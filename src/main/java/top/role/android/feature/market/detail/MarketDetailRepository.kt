/*
 * Reads market listing detail and purchase order status through Convex subscriptions, and creates
 * purchase orders through an HTTP JSON POST. Listing detail stays a live flow, while purchase
 * status takes only the subscription's first emission as a one-off lookup. Order creation encodes
 * the request and decodes the reply with the same lenient Json instance. Purchase creation and
 * status lookup return their errors as a failed Result instead of throwing.
 */
package top.role.android.feature.market.detail

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.Json
import top.role.android.core.convex.ConvexMobileClient
import top.role.android.core.model.market.CreateMarketPurchaseRequest
import top.role.android.core.model.market.CreateMarketPurchaseResponse
import top.role.android.core.model.market.MobileMarketDetailResponse
import top.role.android.core.model.market.MobileMarketPurchaseStatusResponse
import top.role.android.core.network.AppHttpClient

class MarketDetailRepository(
    private val convexClient: ConvexMobileClient,
    private val appHttpClient: AppHttpClient,
) {
    /**
     * Unknown keys in a response are skipped instead of failing the decode, and with explicitNulls
     * off, null request fields are left out of the JSON while missing nullable response fields
     * decode as null.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
    }

    fun observeDetail(
        listingId: String,
    ): Flow<Result<MobileMarketDetailResponse>> {
        // Each server update to the listing emits a new Result for as long as the flow is
        // collected.
        return convexClient.rawClient.subscribe<MobileMarketDetailResponse>(
            name = "mobile/native/market/index:getMobileMarketListingDetail",
            args = mapOf("listingId" to listingId),
        )
    }

    suspend fun createPurchase(
        request: CreateMarketPurchaseRequest,
    ): Result<CreateMarketPurchaseResponse> {
        // Any Throwable from the POST or from decoding the body, such as a malformed reply,
        // becomes a failed Result.
        return try {
            val response = appHttpClient.postJson(
                path = "/api/pay/wechat/market/app/create-order",
                bodyJson = json.encodeToString(request),
            )
            Result.success(
                json.decodeFromString<CreateMarketPurchaseResponse>(response.body),
            )
        } catch (error: Throwable) {
            Result.failure(error)
        }
    }

    suspend fun getPurchaseStatus(
        outTradeNo: String,
    ): Result<MobileMarketPurchaseStatusResponse> {
        return runCatching {
            // Takes the first value the status query delivers, failing if it is an error.
            convexClient.rawClient.subscribe<MobileMarketPurchaseStatusResponse>(
                name = "mobile/native/purchase/market:getAppMarketOrderStatus",
                args = mapOf("outTradeNo" to outTradeNo),
            ).first().getOrThrow()
        }
    }
}
