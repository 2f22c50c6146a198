/*
 * Holds the fixed navigation route for the note library screen.
 */
package top.role.android.app.navigation

object NoteLibraryRoute {
    const val route = "note/library"
}
