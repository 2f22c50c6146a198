/*
 * Registers the Day tab and the note destinations reachable from it on the navigation graph, and
 * turns each screen's callbacks into navigation calls on the shared controller. Every note-editing
 * destination passes the same room id, repository, AI data source and image service from the
 * dependencies object, so each screen reads one consistent set of data. Routes with a path
 * argument read it from the back-stack entry, and the literal route strings handed to navigate
 * must match the patterns registered below character for character.
 */
package top.role.android.feature.main.navigation

import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

import top.role.android.app.navigation.MainDestination
import top.role.android.app.navigation.NoteDayRoute
import top.role.android.app.navigation.NoteEditorRoute
import top.role.android.core.preferences.WeekStart
import top.role.android.feature.day.DayScreen
import top.role.android.feature.note.editor.NoteEditorRoute
import top.role.android.feature.note.library.NoteLibraryScreen
import top.role.android.feature.note.templates.NoteSceneScreen
import top.role.android.feature.note.templates.hint.SecretHintDraft
import top.role.android.feature.note.templates.hint.SecretHintNoteWriter
import top.role.android.feature.note.templates.hint.SecretHintScreen

/**
 * Callers must attach this graph to the same controller they pass in, because every callback here
 * pushes or pops on that controller.
 */
fun NavGraphBuilder.dayNavGraph(
    navController: NavHostController,
    dependencies: MainNavigationDependencies,
    weekStart: WeekStart,
) {
    composable(MainDestination.Day.route) {
        // Keying remember on navController keeps the same lambda across recompositions, so
        // DayScreen receives stable callbacks; a new lambda is built only if the controller
        // instance changes.
        val onDayClick = remember(navController) {
            { dayKey: String ->
                navController.navigate(NoteDayRoute.createRoute(dayKey))
            }
        }
        val onNoteClick = remember(navController) {
            { noteLocalKey: String ->
                navController.navigate(NoteEditorRoute.createRoute(noteLocalKey))
            }
        }
        // The literal routes here and below must exactly equal the patterns registered for the
        // new-note and library destinations, or navigation fails to match.
        val onNewNote = remember(navController) {
            { navController.navigate("note/new") }
        }
        val onOpenNoteLibrary = remember(navController) {
            { navController.navigate("note/library") }
        }
        DayScreen(
            localRoomId = dependencies.activeLocalRoomId,
            localNoteRepository = dependencies.localNoteRepository,
            weekStart = weekStart,
            onOpenDayNote = onDayClick,
            onOpenNote = onNoteClick,
            onCreateMaterial = onNewNote,
            onOpenLibrary = onOpenNoteLibrary,
        )
    }
    // The {dayKey} placeholder is filled from the path, so a route such as note/day/X yields the
    // argument X.
    composable(
        route = "note/day/{dayKey}",
    ) { entry ->
        val dayKey = entry.arguments?.getString("dayKey") ?: return@composable
        // Opens the editor without a localKey, seeds it with the chosen day and asks for initial
        // focus.
        NoteEditorRoute(
            localRoomId = dependencies.activeLocalRoomId,
            localNoteRepository = dependencies.localNoteRepository,
            noteAiRemoteDataSource = dependencies.noteAiRemoteDataSource,
            noteImageService = dependencies.noteImageService,
            initialDayKey = dayKey,
            openAsDayOnly = true,
            onBack = remember(navController) { { navController.popBackStack() } },
        )
    }
    composable(
        route = "note/editor/{localKey}",
    ) { entry ->
        val localKey = entry.arguments?.getString("localKey") ?: return@composable
        // Opens the note identified by localKey, with no default day and no initial focus.
        NoteEditorRoute(
            localRoomId = dependencies.activeLocalRoomId,
            localNoteRepository = dependencies.localNoteRepository,
            noteAiRemoteDataSource = dependencies.noteAiRemoteDataSource,
            noteImageService = dependencies.noteImageService,
            initialLocalNoteId = localKey,
            onBack = remember(navController) { { navController.popBackStack() } },
        )
    }
    composable("note/library") {
        NoteLibraryScreen(
            roomId = dependencies.activeLocalRoomId,
            noteRepository = dependencies.localNoteRepository,
            lifecycleOperationService = dependencies.noteLifecycleOperationService,
            onBack = remember(navController) { { navController.popBackStack() } },
            onOpenNote = remember(navController) {
                { noteLocalKey: String ->
                    navController.navigate(NoteEditorRoute.createRoute(noteLocalKey))
                }
            },
            onNewNote = remember(navController) {
                { navController.navigate("note/new") }
            },
            onStartNoteScene = remember(navController) {
                { navController.navigate("note_scene") }
            },
        )
    }
    // This scene needs no repository; it only pops back or moves forward to the secret-hint
    // destination.
    composable("note_scene") {
        NoteSceneScreen(
            onBack = remember(navController) { { navController.popBackStack() } },
            onOpenSecretHint = remember(navController) {
                { navController.navigate("note_scene_secret_hint") }
            },
        )
    }
    composable("note_scene_secret_hint") {
        val context = LocalContext.current
        val noteRepository = dependencies.localNoteRepository
        // The writer is rebuilt only when the context or repository changes, so it survives
        // ordinary recompositions.
        val writer = remember(context, noteRepository) {
            SecretHintNoteWriter(context, dependencies.localNoteRepository)
        }
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        // The saver reads activeLocalRoomId each time it runs instead of capturing it once, so
        // each save uses the value the dependencies object holds at that moment.
        val saveSecretHint = remember<suspend (SecretHintDraft) -> Unit>(writer, dependencies) {
            { draft ->
                writer.append(dependencies.activeLocalRoomId, draft)
            }
        }
        SecretHintScreen(
            onBack = onBack,
            onSave = saveSecretHint,
        )
    }
    // Like note/day, but marks the editor as a dated new-note draft for the given day.
    composable(
        "note/new/dated/{dayKey}",
    ) { entry ->
        val dayKey = entry.arguments?.getString("dayKey") ?: return@composable
        NoteEditorRoute(
            localRoomId = dependencies.activeLocalRoomId,
            localNoteRepository = dependencies.localNoteRepository,
            noteAiRemoteDataSource = dependencies.noteAiRemoteDataSource,
            noteImageService = dependencies.noteImageService,
            initialDayKey = dayKey,
            createAsDated = true,
            onBack = remember(navController) { { navController.popBackStack() } },
        )
    }
    // Opens a new draft with no day and no localKey, and it is the target of both the Day and
    // library new-note callbacks.
    composable("note/new") {
        NoteEditorRoute(
            localRoomId = dependencies.activeLocalRoomId,
            localNoteRepository = dependencies.localNoteRepository,
            noteAiRemoteDataSource = dependencies.noteAiRemoteDataSource,
            noteImageService = dependencies.noteImageService,
            createAsNormal = true,
            onBack = remember(navController) { { navController.popBackStack() } },
        )
    }
}
