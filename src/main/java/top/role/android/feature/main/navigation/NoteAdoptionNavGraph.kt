/*
 * Registers the note adoption route, which shows the adoption screen only when a guest room id
 * exists and otherwise removes itself from the back stack.
 */
package top.role.android.feature.main.navigation

import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

import top.role.android.feature.note.adoption.NoteAdoptionScreen

fun NavGraphBuilder.noteAdoptionNavGraph(
    navController: NavHostController,
    dependencies: MainNavigationDependencies,
) {
    composable("note/adoption") {
        val guestRoomId = dependencies.guestRoomId
        // A null id and a blank id are handled the same way, and the check smart-casts the id to
        // non-null for the screen.
        if (!guestRoomId.isNullOrBlank()) {
            // When adoption is done, control goes back to the screen that opened this route.
            NoteAdoptionScreen(
                guestRoomId = guestRoomId,
                activeLocalRoomId = dependencies.activeLocalRoomId,
                localNoteRepository = dependencies.localNoteRepository,
                onDone = { navController.popBackStack() },
            )
        } else {
            // Nothing to adopt without a guest room, so leave the screen right away.
            LaunchedEffect(Unit) { navController.popBackStack() }
        }
    }
}
