package top.role.android.feature.discover

/**
 * Maps a list index to a key by applying key to items[index].
 */
private class ItemKeyLambda18(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
