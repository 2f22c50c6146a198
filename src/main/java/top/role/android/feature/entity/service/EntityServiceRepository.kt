/*
 * Wraps the backend endpoints for service requests inside a space. It offers reactive reads for
 * the submitter's list, the manager's list, one request's detail and the content of a referenced
 * item. It also offers a one-shot asset delivery call and mutations that submit, withdraw, review,
 * accept, decline and close a request. Every method builds a string-keyed argument map and passes
 * it, with a fixed endpoint path, to the raw client of the injected ConvexMobileClient, which
 * decodes the reply into the declared type. The repository holds no state, and nothing here
 * enforces an order between calls.
 */
package top.role.android.feature.entity.service

import kotlinx.coroutines.flow.Flow
import top.role.android.core.convex.ConvexMobileClient

/**
 * 服务收发仓库
 *
 * 功能概述：
 * - 订阅服务请求列表、详情与引用内容
 * - 支持服务提交、撤回、审查、接受、拒绝、关闭等操作
 * - 获取引用资产的下载信息
 *
 * 架构要点：
 * - 通过 ConvexClient 的 subscribe / mutation / action 访问后端，结果按响应 data class 反序列化
 * - EntityServiceReference 通过 toConvexArg() 转为 mutation 参数
 */
class EntityServiceRepository(
    private val convexClient: ConvexMobileClient
) {
    // ═══════════════════════════════════════════════════════════════════════
    // Query: 订阅操作
    // ═══════════════════════════════════════════════════════════════════════

    /**
     * 订阅当前用户提交的服务请求列表
     *
     * 对应后端: space/service:listMySpaceServicesBySpace
     *
     * @param spaceId 空间ID
     * @param status 可选状态筛选
     * @return Flow<Result<EntityServiceListResponse>>
     */
    fun observeMyServices(
        spaceId: String,
        status: String? = null,
    ): Flow<Result<EntityServiceListResponse>> {
        // Optional filters are added only when present, so a null status leaves the key out
        // entirely instead of sending a null value.
        val args = buildMap {
            put("spaceId", spaceId)
            status?.let { put("status", it) }
        }
        // Each emission of the returned Flow is a Result, so a collector has to check for failure
        // on every value, not just once.
        return convexClient.rawClient.subscribe<EntityServiceListResponse>(
            name = "space/service:listMySpaceServicesBySpace",
            args = args,
        )
    }

    /**
     * 订阅管理员接收的服务请求列表
     *
     * 对应后端: space/service:listManagedSpaceServices
     *
     * @param spaceId 空间ID
     * @param status 可选状态筛选
     * @return Flow<Result<EntityServiceListResponse>>
     */
    fun observeManagedServices(
        spaceId: String,
        status: String? = null,
    ): Flow<Result<EntityServiceListResponse>> {
        // This is built exactly like observeMyServices, so both lists accept the same filter
        // arguments; only the endpoint path differs.
        val args = buildMap {
            put("spaceId", spaceId)
            status?.let { put("status", it) }
        }
        return convexClient.rawClient.subscribe<EntityServiceListResponse>(
            name = "space/service:listManagedSpaceServices",
            args = args,
        )
    }

    /**
     * 订阅服务请求详情
     *
     * 对应后端: space/service:getSpaceServiceDetail
     *
     * @param serviceId 服务请求ID
     * @return Flow<Result<EntityServiceDetailResponse>>
     */
    fun observeServiceDetail(serviceId: String): Flow<Result<EntityServiceDetailResponse>> {
        // Detail is keyed on serviceId alone, with no spaceId, so the id must identify the request
        // on its own.
        val args = mapOf("serviceId" to serviceId)
        return convexClient.rawClient.subscribe<EntityServiceDetailResponse>(
            name = "space/service:getSpaceServiceDetail",
            args = args,
        )
    }

    // ═══════════════════════════════════════════════════════════════════════
    // Mutation: 提交者操作
    // ═══════════════════════════════════════════════════════════════════════

    /**
     * 提交服务请求
     *
     * 对应后端: space/service:submitSpaceService
     *
     * 注意: references 为空时不发送该字段。
     *
     * @param spaceId 空间ID
     * @param requestType 申请类型
     * @param title 标题
     * @param contextSummary 上下文说明
     * @param coreQuestion 核心问题
     * @param expectedHelp 期望帮助
     * @param references 引用列表
     * @return EntityServiceActionResponse
     */
    suspend fun submitService(
        spaceId: String,
        requestType: String,
        title: String,
        contextSummary: String,
        coreQuestion: String,
        expectedHelp: String,
        references: List<EntityServiceReference> = emptyList(),
    ): EntityServiceActionResponse {
        // The six text fields are sent exactly as given, without trimming, unlike the notes in
        // declineService and closeService.
        val args = buildMap {
            put("spaceId", spaceId)
            put("requestType", requestType)
            put("title", title)
            put("contextSummary", contextSummary)
            put("coreQuestion", coreQuestion)
            put("expectedHelp", expectedHelp)
            if (references.isNotEmpty()) {
                // Each reference is converted with toConvexArg, keeping the caller's order, so two
                // references become a two-element list of converted arguments.
                put("references", references.map { it.toConvexArg() })
            }
        }
        // Unlike the subscriptions, there is no Result wrapper here: the suspend call returns the
        // decoded EntityServiceActionResponse directly.
        return convexClient.rawClient.mutation<EntityServiceActionResponse>("space/service:submitSpaceService", args)
    }

    /**
     * 提交者撤回服务请求
     *
     * 对应后端: space/service:withdrawSpaceService
     *
     * @param serviceId 服务请求ID
     * @return EntityServiceActionResponse
     */
    suspend fun withdrawService(serviceId: String): EntityServiceActionResponse {
        // Withdraw, review and accept all send only the id; no role or state check is made in this
        // class before the mutation is issued.
        val args = mapOf("serviceId" to serviceId)
        return convexClient.rawClient.mutation<EntityServiceActionResponse>("space/service:withdrawSpaceService", args)
    }

    // ═══════════════════════════════════════════════════════════════════════
    // Mutation: 管理员操作
    // ═══════════════════════════════════════════════════════════════════════

    /**
     * 标记服务请求为审查中
     *
     * 对应后端: space/service:markSpaceServiceInReview
     *
     * @param serviceId 服务请求ID
     * @return EntityServiceActionResponse
     */
    suspend fun markInReview(serviceId: String): EntityServiceActionResponse {
        val args = mapOf("serviceId" to serviceId)
        // Same id-only argument shape as withdrawService; only the endpoint path differs.
        return convexClient.rawClient.mutation<EntityServiceActionResponse>("space/service:markSpaceServiceInReview", args)
    }

    /**
     * 接受服务请求
     *
     * 对应后端: space/service:acceptSpaceService
     *
     * @param serviceId 服务请求ID
     * @return EntityServiceActionResponse
     */
    suspend fun acceptService(serviceId: String): EntityServiceActionResponse {
        val args = mapOf("serviceId" to serviceId)
        // Same id-only argument shape as withdrawService; only the endpoint path differs.
        return convexClient.rawClient.mutation<EntityServiceActionResponse>("space/service:acceptSpaceService", args)
    }

    /**
     * 拒绝服务请求
     *
     * 对应后端: space/service:declineSpaceService
     *
     * @param serviceId 服务请求ID
     * @param responseNote 拒绝说明，发送前去除首尾空白
     * @return EntityServiceActionResponse
     */
    suspend fun declineService(serviceId: String, responseNote: String): EntityServiceActionResponse {
        // Trimming does not drop the key: a note of only spaces is sent as an empty string,
        // whereas closeService omits blank notes.
        val args = mapOf(
            "serviceId" to serviceId,
            "responseNote" to responseNote.trim(),
        )
        return convexClient.rawClient.mutation<EntityServiceActionResponse>("space/service:declineSpaceService", args)
    }

    /**
     * 关闭服务请求
     *
     * 对应后端: space/service:closeSpaceService
     *
     * 文本参数去除首尾空白后为空则不发送。
     *
     * @param serviceId 服务请求ID
     * @param resultRef 可选结果引用
     * @param responseNote 可选响应备注
     * @param resultLink 可选结果链接
     * @param resultLinkLabel 可选结果链接标签
     * @return EntityServiceActionResponse
     */
    suspend fun closeService(
        serviceId: String,
        resultRef: EntityServiceReference? = null,
        responseNote: String = "",
        resultLink: String = "",
        resultLinkLabel: String = "",
    ): EntityServiceActionResponse {
        // Every optional argument is left out rather than sent empty. For example, responseNote "
        // done  " sends "done", while resultLink "   " sends no resultLink key at all.
        val args = buildMap {
            put("serviceId", serviceId)
            // A null resultRef adds nothing; otherwise the reference goes through the same
            // toConvexArg conversion used by submitService.
            resultRef?.let { put("resultRef", it.toConvexArg()) }
            responseNote.trim().takeIf { it.isNotEmpty() }?.let { put("responseNote", it) }
            // The link and its label are checked separately, so a label can be sent without a link
            // and a link without a label.
            resultLink.trim().takeIf { it.isNotEmpty() }?.let { put("resultLink", it) }
            resultLinkLabel.trim().takeIf { it.isNotEmpty() }?.let { put("resultLinkLabel", it) }
        }
        // serviceId is the only key always present, so calling with defaults closes the request
        // with no result fields.
        return convexClient.rawClient.mutation<EntityServiceActionResponse>("space/service:closeSpaceService", args)
    }

    // ═══════════════════════════════════════════════════════════════════════
    // 引用内容
    // ═══════════════════════════════════════════════════════════════════════

    /**
     * 订阅服务请求中引用对象的内容
     *
     * 对应后端: mobile/native/content/service:getSpaceServiceReferenceContent
     *
     * @param serviceId 服务请求ID
     * @param targetType 目标类型
     * @param targetId 目标ID
     * @param source 来源类型
     * @return Flow<Result<EntityServiceReferenceContentResponse>>
     */
    internal fun observeReferenceContent(
        serviceId: String,
        targetType: EntityServiceReferenceType,
        targetId: String,
        source: EntityServiceReferenceSource,
    ): Flow<Result<EntityServiceReferenceContentResponse>> {
        // Both enums are sent by their value string, not their Kotlin names. Renaming a constant
        // leaves the request unchanged, but changing value changes what the backend receives.
        val args = mapOf(
            "serviceId" to serviceId,
            "targetType" to targetType.value,
            "targetId" to targetId,
            "source" to source.value,
        )
        // This endpoint sits under a different path prefix from the other service calls, though it
        // still takes the service id to scope the reference.
        return convexClient.rawClient.subscribe<EntityServiceReferenceContentResponse>(
            name = "mobile/native/content/service:getSpaceServiceReferenceContent",
            args = args,
        )
    }

    /**
     * 获取引用资产的下载信息（disposition 固定为 inline）
     *
     * 对应后端: mobile/native/content/service:getSpaceServiceAssetDelivery
     *
     * @param serviceId 服务请求ID
     * @param assetId 资产ID
     * @param source 来源类型
     * @return AssetDeliveryResult 下载信息
     */
    internal suspend fun getReferenceAssetDelivery(
        serviceId: String,
        assetId: String,
        source: EntityServiceReferenceSource,
    ): AssetDeliveryResult {
        // The source enum is sent by its value string, as in observeReferenceContent, so the same
        // source works for both content and asset calls.
        val args = mapOf(
            "serviceId" to serviceId,
            "assetId" to assetId,
            "source" to source.value,
            "disposition" to "inline",
        )
        // This uses action rather than subscribe, so it yields a single delivery result that is
        // never refreshed; callers must call again to get new delivery information.
        return convexClient.rawClient.action<AssetDeliveryResult>("mobile/native/content/service:getSpaceServiceAssetDelivery", args)
    }
}
