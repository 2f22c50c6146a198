package top.role.android.feature.discover

/**
 * Turns an index into a content type by calling contentType on items[index].
 */
private class ItemContentTypeLambda15(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
