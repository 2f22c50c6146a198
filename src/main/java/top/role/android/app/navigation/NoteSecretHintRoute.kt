/*
 * Holds the fixed navigation route string for the note scene secret hint.
 */
package top.role.android.app.navigation

object NoteSecretHintRoute {
    const val route = "note_scene_secret_hint"
}
