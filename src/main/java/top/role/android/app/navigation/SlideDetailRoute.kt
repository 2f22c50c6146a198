/*
 * Defines the slide detail route pattern and builds a path from a slide id.
 */
package top.role.android.app.navigation

object SlideDetailRoute {
    const val slideIdArg = "slideId"
    const val route = "slide/{$slideIdArg}"

    fun create(slideId: String): String = "slide/$slideId"
}
