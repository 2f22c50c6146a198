package top.role.android.feature.discover

/**
 * Single shared function that ignores its argument and always returns null.
 */
private object ItemNullLambda1 : Function1<Any?, Any?> {
    override fun invoke(it: Any?): Any? = null
}
