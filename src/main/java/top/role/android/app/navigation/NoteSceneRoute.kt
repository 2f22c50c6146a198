/*
 * Holds the fixed navigation route string for the note scene.
 */
package top.role.android.app.navigation

object NoteSceneRoute {
    const val route = "note_scene"
}
