/*
 * Holds the fixed navigation route for the note adoption screen.
 */
package top.role.android.app.navigation

object NoteAdoptionRoute {
    const val route = "note/adoption"
}
