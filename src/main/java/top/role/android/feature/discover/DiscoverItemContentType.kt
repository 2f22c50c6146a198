/*
 * Adapts a per-item content-type function into a lookup by list index.
 */
package top.role.android.feature.discover

private class DiscoverItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? by { index -> contentType(items[index]) }
