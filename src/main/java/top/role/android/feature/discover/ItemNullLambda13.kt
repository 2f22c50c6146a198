package top.role.android.feature.discover

/**
 * Shared function object that discards its input and always returns null.
 */
private object ItemNullLambda13 : Function1<Any?, Any?> {
    override fun invoke(it: Any?): Any? = null
}
