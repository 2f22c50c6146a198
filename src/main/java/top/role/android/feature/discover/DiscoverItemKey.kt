/*
 * Adapts a per-item key function into a lookup by list index.
 */
package top.role.android.feature.discover

private class DiscoverItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any by { index -> key(items[index]) }
