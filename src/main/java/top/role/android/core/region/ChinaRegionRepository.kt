/*
 * Reads the region tree from the bundled pca.json asset on the IO dispatcher and keeps the decoded
 * list in memory, so later calls return it without reading the file again.
 */
package top.role.android.core.region

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import top.role.android.core.model.region.ChinaRegionNode

class ChinaRegionRepository(context: Context) {
    private val appContext = context.applicationContext
    private val json = Json {
        // Fields missing from ChinaRegionNode are skipped instead of failing the decode.
        ignoreUnknownKeys = true
    }

    @Volatile
    private var cachedRegions: List<ChinaRegionNode>? = null

    suspend fun getRegions(): List<ChinaRegionNode> {
        cachedRegions?.let { return it }

        return withContext(Dispatchers.IO) {
            // Checked again after the thread switch, so a load that finished meanwhile is reused.
            cachedRegions?.let { return@withContext it }

            val raw = appContext.assets.open("pca.json").bufferedReader().use { it.readText() }
            val regions = json.decodeFromString<List<ChinaRegionNode>>(raw)
            cachedRegions = regions
            regions
        }
    }
}
