package top.role.android.feature.discover

/**
 * Maps a list index to a content type by applying contentType to items[index].
 */
private class ItemContentTypeLambda11(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
