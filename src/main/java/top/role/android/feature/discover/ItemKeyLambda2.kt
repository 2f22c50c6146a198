package top.role.android.feature.discover

/**
 * Turns an index into a key by calling key on items[index].
 */
private class ItemKeyLambda2(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
