/*
 * Exposes only the upstream values equal to one owner user id, by wrapping each collector in an
 * OwnerUserIdFilterCollector.
 */
package top.role.android.app

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class OwnerUserIdFilteredFlow(
    private val upstream: Flow<String>,
    private val ownerUserId: String,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(OwnerUserIdFilterCollector(collector, ownerUserId))
    }
}
