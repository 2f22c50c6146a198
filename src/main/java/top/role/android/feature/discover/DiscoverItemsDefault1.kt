/*
 * Returns null for every item, whatever value it is given.
 */
package top.role.android.feature.discover

object DiscoverItemsDefault1 : (Any?) -> Nothing? { override fun invoke(item: Any?): Nothing? = null }
