/*
 * Caches image preview URLs by image id and kind, fetching them through a remote action on the
 * Convex client. getPreviewUrl returns a cached URL while more than 30 seconds of its lifetime
 * remain, and otherwise calls the action and stores any non-blank URL with its expiry. clear and
 * clearAll evict entries from the same map.
 */
package top.role.android.feature.chat.conversation

import top.role.android.core.convex.ConvexMobileClient

class ChatImagePreviewRepository(private val convexClient: ConvexMobileClient) {
    private data class CacheEntry(val url: String, val expiresAt: Long)
    private val cache = mutableMapOf<String, CacheEntry>()

    suspend fun getPreviewUrl(imageId: String, kind: String, expiresSec: Double = 1800.0): MobileChatImagePreviewResult {
        if (imageId.isBlank()) throw IllegalArgumentException("IMAGE_ID_REQUIRED")
        val key = cacheKey(imageId, kind)
        val now = System.currentTimeMillis()
        // Reuse a cached URL only while it stays valid beyond the safety margin.
        cache[key]?.takeIf { now < it.expiresAt - CACHE_SAFETY_WINDOW_MS }?.let { entry ->
            return MobileChatImagePreviewResult(imageId, kind, entry.url, ((entry.expiresAt - now) / 1000.0).coerceAtLeast(0.0))
        }
        /**
         * On a miss or near-expiry, the server returns the URL and its own expiresSec.
         */
        val result = convexClient.rawClient.action<MobileChatImagePreviewResult>(
            "mobile/native/chat/image:getImagePreviewUrl",
            mapOf("imageId" to imageId, "kind" to kind, "expiresSec" to expiresSec)
        )
        val url = result.url?.takeIf { it.isNotBlank() }
        /**
         * Expiry is derived from the server's expiresSec: 1800.0 gives now plus 1,800,000 ms. A
         * null or blank URL drops any stale entry.
         */
        if (url != null) cache[key] = CacheEntry(url, now + (result.expiresSec * 1000).toLong())
        else cache.remove(key)
        return result
    }

    /**
     * Without a kind, every entry whose key starts with "imageId|" is removed, so all kinds of
     * that image go at once.
     */
    fun clear(imageId: String, kind: String? = null) {
        if (kind != null) cache.remove(cacheKey(imageId, kind))
        else cache.keys.filter { it.startsWith("$imageId|") }.forEach(cache::remove)
    }

    fun clearAll() { cache.clear() }
    private fun cacheKey(imageId: String, kind: String) = "$imageId|$kind"
    private companion object { const val CACHE_SAFETY_WINDOW_MS = 30_000L }
}
