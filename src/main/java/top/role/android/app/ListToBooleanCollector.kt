/*
 * Ignores the contents of each triple list and turns every emission into a constant signal.
 */
package top.role.android.app

import kotlinx.coroutines.flow.FlowCollector

// **********************************************************************
// 每收到一个列表，就向下游发出一次 false。
// **********************************************************************
internal class ListToBooleanCollector(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<List<Triple<String, String, Long>>> {
    override suspend fun emit(value: List<Triple<String, String, Long>>) {
        // The value is false even for an empty list, because the list only marks that an emission
        // happened.
        downstream.emit(false)
    }
}
