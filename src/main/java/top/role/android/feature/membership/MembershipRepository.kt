/*
 * Handles membership purchases for a space. Two live subscriptions over the Convex raw client
 * stream the membership page and one order's purchase status, while orders are created through an
 * HTTP POST. Status lookups are keyed by outTradeNo, either as a stream or as a single bounded
 * read.
 */
package top.role.android.feature.membership

import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json

import top.role.android.core.convex.ConvexMobileClient
import top.role.android.core.model.membership.CreateMembershipPurchaseRequest
import top.role.android.core.model.membership.CreateMembershipPurchaseResponse
import top.role.android.core.model.membership.MobileMembershipPageResponse
import top.role.android.core.model.membership.MobileMembershipPurchaseStatusResponse
import top.role.android.core.network.AppHttpClient

class MembershipRepository(
    private val convexClient: ConvexMobileClient,
    private val appHttpClient: AppHttpClient,
) {
    /**
     * Unknown response fields are skipped, and nullable fields the server leaves out are read as
     * null.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
    }

    fun observePage(spaceId: String): Flow<Result<MobileMembershipPageResponse>> {
        return convexClient.rawClient.subscribe<MobileMembershipPageResponse>(
            name = "mobile/native/purchase/membership:getAppSpaceMembershipPage",
            args = mapOf("spaceId" to spaceId),
        )
    }

    fun observePurchaseStatus(outTradeNo: String): Flow<Result<MobileMembershipPurchaseStatusResponse>> {
        return convexClient.rawClient.subscribe<MobileMembershipPurchaseStatusResponse>(
            name = "mobile/native/purchase/membership:getAppMembershipPurchaseStatus",
            args = mapOf("outTradeNo" to outTradeNo),
        )
    }

    suspend fun createPurchase(spaceId: String, planKey: String): Result<CreateMembershipPurchaseResponse> = runCatching {
        val body = json.encodeToString(
            serializer = CreateMembershipPurchaseRequest.serializer(),
            value = CreateMembershipPurchaseRequest(spaceId = spaceId, planKey = planKey),
        )
        val response = appHttpClient.postJson("/api/pay/wechat/membership/app/create-order", body)
        // The body is parsed before the status check so that error responses can still supply
        // their code and message. A non-JSON body throws here, and runCatching turns that into a
        // failed Result.
        val parsed = json.decodeFromString(CreateMembershipPurchaseResponse.serializer(), response.body)
        if (response.statusCode !in 200..299) {
            // For example, a 502 response whose body has no code fails with "HTTP_502".
            throw MembershipPurchaseException(parsed.code ?: "HTTP_${response.statusCode}", parsed.message)
        }
        // Even a 2xx response fails unless ok is true and both purchase and payment are present.
        if (!parsed.ok || parsed.purchase == null || parsed.payment == null) {
            throw MembershipPurchaseException(parsed.code ?: "INVALID_PURCHASE_RESPONSE", parsed.message)
        }
        parsed
    }

    // Takes the first emitted status; a timeout is thrown rather than wrapped in the result.
    suspend fun getPurchaseStatus(outTradeNo: String): Result<MobileMembershipPurchaseStatusResponse> =
        withTimeout(5.seconds) {
            // first() cancels the subscription after one emission, and a failed Result from the
            // stream is returned unchanged.
            convexClient.rawClient.subscribe<MobileMembershipPurchaseStatusResponse>(
                name = "mobile/native/purchase/membership:getAppMembershipPurchaseStatus",
                args = mapOf("outTradeNo" to outTradeNo),
            ).first()
        }
}
