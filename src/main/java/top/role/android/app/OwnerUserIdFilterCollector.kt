/*
 * Forwards a value to the wrapped collector only when it equals the owner user id; any other value
 * is dropped.
 */
package top.role.android.app

import kotlinx.coroutines.flow.FlowCollector

internal class OwnerUserIdFilterCollector(
    private val collector: FlowCollector<String>,
    private val ownerUserId: String,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        if (value == ownerUserId) {
            collector.emit(value)
        }
    }
}
