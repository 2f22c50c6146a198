/*
 * Part of the stand-in for the app's servers (DESIGN §4): the notes area's Convex functions —
 * note sync (note/native/pull:*, note/native/push:upsertNote), lifecycle
 * (note/native/lifecycle:archiveNote|restoreNote|softDeleteNote) and note media
 * (note:getMobileNoteMedia, note:replaceMobileNoteMedia) — as NoteRemoteDataSource and
 * ConvexNoteMediaRemoteDataSource call them and RemoteNote / RemoteNote*Response decode them.
 * Note pictures are uploaded through the image area (ImageFunctions.kt, scene "note").
 * Times are epoch ms; versions and times are written as integral numbers.
 *
 * Tables:
 *   "notes"        {id, ownerId, clientKey, dayKey?, onlyDay, title?, content (BlockContent JSON:
 *                   {v: 1, lines: [{id, runs: [{id, text, mark?}], ...}]}), media ([{type: "image",
 *                   imageId, order}]), pinned, version (1 on create, +1 on every push and lifecycle
 *                   change), baseVersion? (the version the last push was based on), status
 *                   ("active"|"archived"|"deleted"), archivedAt?, deletedAt?, createdAt, updatedAt,
 *                   mediaVersion (0 until the media list first changes, +1 on each change),
 *                   mediaUpdatedAt?, mediaRequestId? (the last applied replaceMobileNoteMedia)}
 *   "noteRequests" {id, ownerId, requestId, noteId, createdAt}: the upsertNote requests applied,
 *                   so a request sent again is answered "replayed" and applied once.
 * Read, not written: "images" (ImageFunctions.kt): a note's media must name the caller's images.
 *
 * Rules: a note belongs to its owner; another user's note reads as absent (NOTE_NOT_FOUND), and
 * pulls return only the caller's notes (every status, so deletions and archives reach other
 * devices).
 * upsertNote: the body comes as "content" or "contentV2". Without noteId it creates the note,
 * unless the caller already has one with that clientKey (or an active day note, onlyDay, for that
 * dayKey): then nothing is written and that note is returned as "identity_resolved" (a deleted one
 * fails NOTE_DELETED). With noteId: NOTE_NOT_FOUND, NOTE_DELETED, NOTE_ARCHIVED (restore first),
 * and NOTE_VERSION_CONFLICT when baseVersion is not the note's current version (or is missing);
 * the app then reads the server copy by pulling. A requestId already applied returns the note as
 * it stands, "replayed".
 * Lifecycle: archive (active -> archived), restore (archived -> active), soft delete (active or
 * archived -> deleted); a deleted note can't be archived or restored (NOTE_DELETED); asking for
 * the state the note is already in changes nothing (outcome "unchanged").
 * Media: replaceMobileNoteMedia sets the list when baseVersion equals mediaVersion (a missing
 * baseVersion counts as 0), else MEDIA_VERSION_CONFLICT; NOTE_NOT_FOUND, NOTE_DELETED; the same
 * requestId again returns the list as it stands. It moves the note's updatedAt (so pulls carry the
 * new list) but not its version, so a note push based on the current version still applies. An
 * upsertNote whose media differs from the note's also moves mediaVersion.
 * Pulls: pullNotes returns every note of the caller and pulledAt; pullNoteChanges returns the
 * notes with checkpoint < updatedAt <= snapshotAt in (updatedAt, id) order, pages of `limit`
 * (1..100) joined by an opaque cursor, the snapshot pinned by the snapshotAt the app sends back;
 * the last page gives nextCheckpoint = snapshotAt. pulledAt and a new snapshotAt are "now - 1 ms",
 * so a change in the same millisecond as the pull comes in the next pull rather than being missed.
 */
package top.role.backend.functions

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import top.role.backend.FunctionCall
import top.role.backend.FunctionError
import top.role.backend.FunctionRegistry
import top.role.backend.array
import top.role.backend.bool
import top.role.backend.double
import top.role.backend.jsonOf
import top.role.backend.long
import top.role.backend.obj
import top.role.backend.string
import top.role.backend.with

private const val NOTES = "notes"
private const val NOTE_REQUESTS = "noteRequests"

private const val STATUS_ACTIVE = "active"
private const val STATUS_ARCHIVED = "archived"
private const val STATUS_DELETED = "deleted"

private const val MAX_PULL_LIMIT = 100

fun registerNoteFunctions(functions: FunctionRegistry) {
    registerNotePullFunctions(functions)
    registerNotePushFunctions(functions)
    registerNoteLifecycleFunctions(functions)
    registerNoteMediaFunctions(functions)
}

// ---- pull

private fun registerNotePullFunctions(functions: FunctionRegistry) {
    // RemoteNoteFullPullResponse {notes, count, pulledAt}; pulledAt is the checkpoint the app keeps.
    functions.query("mobile/android/note/native/pull:pullNotes") { call ->
        val me = call.me()
        val pulledAt = System.currentTimeMillis() - 1
        val notes = ownNotes(call, me)
        jsonOf("notes" to notes.map(::remoteNote), "count" to notes.size, "pulledAt" to pulledAt)
    }

    // RemoteNotePullResponse {changes, snapshotAt, continueCursor, isDone, nextCheckpoint}.
    functions.query("mobile/android/note/native/pull:pullNoteChanges") { call ->
        val me = call.me()
        val checkpoint = checkpointArg(call)
        val snapshotAt = call.double("snapshotAt")?.toLong() ?: (System.currentTimeMillis() - 1)
        val limit = call.double("limit")?.toInt() ?: MAX_PULL_LIMIT
        if (limit !in 1..MAX_PULL_LIMIT) throw FunctionError("NOTE_PULL_LIMIT_INVALID", "limit 须在 1..$MAX_PULL_LIMIT")
        val after = call.string("cursor")?.takeIf { it.isNotEmpty() }?.let(::parseCursor)
        val pending = ownNotes(call, me)
            .filter { note -> note.long("updatedAt")!!.let { it > checkpoint && it <= snapshotAt } }
            .filter { note -> after == null || compareKeys(keyOf(note), after) > 0 }
        val page = pending.take(limit)
        val isDone = pending.size <= limit
        jsonOf(
            "changes" to page.map(::remoteNote),
            "snapshotAt" to snapshotAt,
            "continueCursor" to (page.lastOrNull()?.let { cursorOf(keyOf(it)) } ?: call.string("cursor")),
            "isDone" to isDone,
            "nextCheckpoint" to if (isDone) snapshotAt else null,
        )
    }
}

/** The checkpoint as the app sends it: a number, or {kind, value}; absent means from the start. */
private fun checkpointArg(call: FunctionCall): Long {
    val raw = call.args["checkpoint"]
    val value = when (raw) {
        null, JsonNull -> return Long.MIN_VALUE
        is JsonPrimitive -> raw.doubleOrNull
        is JsonObject -> raw.double("value")
        else -> null
    } ?: throw FunctionError("NOTE_PULL_CHECKPOINT_INVALID", "checkpoint 无效")
    return value.toLong()
}

/** The caller's notes in pull order: updatedAt, then id. */
private fun ownNotes(call: FunctionCall, me: String): List<JsonObject> =
    call.store.table(NOTES).find { it.string("ownerId") == me }
        .sortedWith { a, b -> compareKeys(keyOf(a), keyOf(b)) }

private fun keyOf(note: JsonObject): Pair<Long, String> = note.long("updatedAt")!! to note.id()

private fun compareKeys(a: Pair<Long, String>, b: Pair<Long, String>): Int =
    compareValuesBy(a, b, { it.first }, { it.second })

private fun cursorOf(key: Pair<Long, String>): String = "${key.first}|${key.second}"

private fun parseCursor(cursor: String): Pair<Long, String> {
    val time = cursor.substringBefore('|', "").toLongOrNull()
    val id = cursor.substringAfter('|', "")
    if (time == null || id.isEmpty()) throw FunctionError("NOTE_PULL_CURSOR_INVALID", "cursor 无效")
    return time to id
}

// ---- push

private fun registerNotePushFunctions(functions: FunctionRegistry) {
    // RemoteNotePushResponse {outcome: created|updated|replayed|identity_resolved, note: RemoteNote}.
    functions.mutation("mobile/android/note/native/push:upsertNote") { call ->
        val me = call.me()
        val store = call.store
        val notes = store.table(NOTES)
        val requests = store.table(NOTE_REQUESTS)
        val requestId = call.requireString("requestId").takeIf { it.isNotBlank() }
            ?: throw FunctionError("NOTE_REQUEST_ID_REQUIRED", "缺少 requestId")
        val clientKey = call.requireString("clientKey").takeIf { it.isNotBlank() }
            ?: throw FunctionError("NOTE_CLIENT_KEY_REQUIRED", "缺少 clientKey")

        requests.first { it.string("ownerId") == me && it.string("requestId") == requestId }?.let { applied ->
            val note = notes.get(applied.string("noteId")!!)!!
            return@mutation pushReply("replayed", note)
        }

        val content = contentArg(call)
        val media = mediaArg(call, me)
        val dayKey = call.string("dayKey")?.takeIf { it.isNotBlank() }
        val onlyDay = call.bool("onlyDay") ?: false
        val fields = mapOf(
            "dayKey" to dayKey,
            "onlyDay" to onlyDay,
            "title" to call.string("title"),
            "content" to content,
            "media" to media,
            "pinned" to (call.bool("pinned") ?: false),
        )
        val now = System.currentTimeMillis()
        val noteId = call.string("noteId")?.takeIf { it.isNotBlank() }

        val (outcome, note) = if (noteId == null) {
            val existing = notes.first { it.string("ownerId") == me && it.string("clientKey") == clientKey }
                ?: dayKey?.takeIf { onlyDay }?.let { day ->
                    notes.first {
                        it.string("ownerId") == me && it.bool("onlyDay") == true &&
                            it.string("dayKey") == day && it.string("status") == STATUS_ACTIVE
                    }
                }
            if (existing != null) {
                if (existing.string("status") == STATUS_DELETED) throw FunctionError("NOTE_DELETED", "笔记已删除")
                return@mutation pushReply("identity_resolved", existing)
            }
            "created" to notes.insert(
                jsonOf(
                    "ownerId" to me,
                    "clientKey" to clientKey,
                    "version" to 1L,
                    "status" to STATUS_ACTIVE,
                    "createdAt" to now,
                    "updatedAt" to now,
                    "mediaVersion" to if (media.isEmpty()) 0L else 1L,
                    "mediaUpdatedAt" to now,
                ).with(fields),
            )
        } else {
            val current = ownNote(call, noteId, me)
            when (current.string("status")) {
                STATUS_DELETED -> throw FunctionError("NOTE_DELETED", "笔记已删除")
                STATUS_ARCHIVED -> throw FunctionError("NOTE_ARCHIVED", "笔记已归档")
            }
            val version = current.long("version") ?: 0L
            val baseVersion = call.double("baseVersion")?.toLong()
            if (baseVersion != version) {
                throw FunctionError("NOTE_VERSION_CONFLICT", "笔记已在其他设备修改（当前版本 $version，提交基于 ${baseVersion ?: "无"}）")
            }
            val mediaChanged = mediaKeys(media) != mediaKeys(current.array("media").orEmpty().map { it as JsonObject })
            "updated" to notes.patch(
                noteId,
                fields + mapOf(
                    "version" to version + 1,
                    "baseVersion" to baseVersion,
                    "updatedAt" to now,
                ) + if (mediaChanged) {
                    mapOf("mediaVersion" to (current.long("mediaVersion") ?: 0L) + 1, "mediaUpdatedAt" to now)
                } else {
                    emptyMap()
                },
            )!!
        }
        requests.insert(jsonOf("ownerId" to me, "requestId" to requestId, "noteId" to note.id(), "createdAt" to now))
        pushReply(outcome, note)
    }
}

private fun pushReply(outcome: String, note: JsonObject): JsonObject =
    jsonOf("outcome" to outcome, "note" to remoteNote(note))

/** The note body, sent as "content" or "contentV2": BlockContent JSON ({v: 1, lines: [...]}). */
private fun contentArg(call: FunctionCall): JsonObject {
    val raw = call.args["content"]?.takeIf { it !is JsonNull } ?: call.args["contentV2"]?.takeIf { it !is JsonNull }
        ?: throw FunctionError("NOTE_CONTENT_REQUIRED", "缺少笔记正文")
    val content = raw as? JsonObject
    val version = content?.double("v") ?: 1.0
    val lines = content?.get("lines")
    if (content == null || version != 1.0 || (lines != null && lines !is JsonArray)) {
        throw FunctionError("NOTE_CONTENT_INVALID", "笔记正文格式无效")
    }
    return content.with("v" to 1)
}

/** The media list of the arguments, ordered; each item names one of the caller's images. */
private fun mediaArg(call: FunctionCall, me: String): List<JsonObject> =
    call.array("media").orEmpty().map { item ->
        val media = item as? JsonObject ?: throw FunctionError("NOTE_MEDIA_INVALID", "媒体项无效")
        val type = media.string("type") ?: "image"
        val imageId = media.string("imageId")?.takeIf { it.isNotBlank() }
        val order = media.double("order")
        if (type != "image" || imageId == null || order == null) throw FunctionError("NOTE_MEDIA_INVALID", "媒体项无效")
        val image = call.store.table(IMAGES).get(imageId)
        if (image == null || image.string("ownerId") != me) throw FunctionError("IMAGE_NOT_FOUND", "图片不存在")
        jsonOf("type" to "image", "imageId" to imageId, "order" to order)
    }.sortedBy { it.double("order") }.also { list ->
        if (list.map { it.string("imageId") }.toSet().size != list.size) {
            throw FunctionError("NOTE_MEDIA_DUPLICATE", "同一张图片重复出现")
        }
    }

private fun mediaKeys(media: List<JsonObject>): List<Pair<String?, Double?>> =
    media.map { it.string("imageId") to it.double("order") }

// ---- lifecycle

private fun registerNoteLifecycleFunctions(functions: FunctionRegistry) {
    // RemoteNoteLifecycleResponse {outcome, note}.
    functions.mutation("mobile/android/note/native/lifecycle:archiveNote") { call ->
        changeStatus(call, STATUS_ARCHIVED, from = setOf(STATUS_ACTIVE), outcome = "archived")
    }
    functions.mutation("mobile/android/note/native/lifecycle:restoreNote") { call ->
        changeStatus(call, STATUS_ACTIVE, from = setOf(STATUS_ARCHIVED), outcome = "restored")
    }
    functions.mutation("mobile/android/note/native/lifecycle:softDeleteNote") { call ->
        changeStatus(call, STATUS_DELETED, from = setOf(STATUS_ACTIVE, STATUS_ARCHIVED), outcome = "deleted")
    }
}

private fun changeStatus(call: FunctionCall, target: String, from: Set<String>, outcome: String): JsonObject {
    val me = call.me()
    val note = ownNote(call, call.requireString("noteId"), me)
    val status = note.string("status")
    if (status == target) return jsonOf("outcome" to "unchanged", "note" to remoteNote(note))
    if (status !in from) {
        if (status == STATUS_DELETED) throw FunctionError("NOTE_DELETED", "笔记已删除")
        throw FunctionError("NOTE_STATUS_INVALID", "笔记状态不允许此操作")
    }
    val now = System.currentTimeMillis()
    val changed = call.store.table(NOTES).patch(
        note.id(),
        "status" to target,
        "archivedAt" to if (target == STATUS_ARCHIVED) now else null,
        "deletedAt" to if (target == STATUS_DELETED) now else null,
        "version" to (note.long("version") ?: 0L) + 1,
        "updatedAt" to now,
    )!!
    return jsonOf("outcome" to outcome, "note" to remoteNote(changed))
}

// ---- media

private fun registerNoteMediaFunctions(functions: FunctionRegistry) {
    // RemoteNoteMediaResponse {noteId, version (the media version), updatedAt, media}.
    functions.query("mobile/android/note:getMobileNoteMedia") { call ->
        val note = ownNote(call, call.requireString("noteId"), call.me())
        if (note.string("status") == STATUS_DELETED) throw FunctionError("NOTE_DELETED", "笔记已删除")
        mediaReply(note, ok = null)
    }

    // RemoteReplaceNoteMediaResponse {ok, noteId, version, updatedAt, media}.
    functions.mutation("mobile/android/note:replaceMobileNoteMedia") { call ->
        val me = call.me()
        val note = ownNote(call, call.requireString("noteId"), me)
        if (note.string("status") == STATUS_DELETED) throw FunctionError("NOTE_DELETED", "笔记已删除")
        val requestId = call.requireString("requestId")
        if (note.string("mediaRequestId") == requestId) return@mutation mediaReply(note, ok = true)
        val mediaVersion = note.long("mediaVersion") ?: 0L
        val baseVersion = call.double("baseVersion")?.toLong() ?: 0L
        if (baseVersion != mediaVersion) {
            throw FunctionError("MEDIA_VERSION_CONFLICT", "图片已在其他设备修改（当前版本 $mediaVersion，提交基于 $baseVersion）")
        }
        val media = mediaArg(call, me)
        val now = System.currentTimeMillis()
        val changed = call.store.table(NOTES).patch(
            note.id(),
            "media" to media,
            "mediaVersion" to mediaVersion + 1,
            "mediaUpdatedAt" to now,
            "mediaRequestId" to requestId,
            "updatedAt" to now,
        )!!
        mediaReply(changed, ok = true)
    }
}

private fun mediaReply(note: JsonObject, ok: Boolean?): JsonObject {
    val fields = linkedMapOf<String, Any?>(
        "noteId" to note.id(),
        "version" to (note.long("mediaVersion") ?: 0L),
        "updatedAt" to (note.long("mediaUpdatedAt") ?: note.long("createdAt") ?: 0L),
        "media" to (note["media"] ?: JsonArray(emptyList())),
    )
    if (ok != null) fields["ok"] = ok
    return jsonOf(*fields.toList().toTypedArray())
}

// ---- shared helpers

private fun JsonObject.id(): String = string("id")!!

private fun FunctionCall.me(): String = requireUser().id()

/** The caller's note, or NOTE_NOT_FOUND (absent and someone else's alike). */
private fun ownNote(call: FunctionCall, noteId: String, me: String): JsonObject =
    call.store.table(NOTES).get(noteId)?.takeIf { it.string("ownerId") == me }
        ?: throw FunctionError("NOTE_NOT_FOUND", "笔记不存在")

/**
 * A "notes" document as RemoteNote: "_id", "_creationTime" and the fields the app decodes, plus
 * "text" (the body's plain text, which RemoteNoteSnapshot reads).
 */
private fun remoteNote(note: JsonObject): JsonObject {
    val createdAt = note.long("createdAt") ?: 0L
    return jsonOf(
        "_id" to note.id(),
        "_creationTime" to createdAt,
        "ownerId" to note.string("ownerId"),
        "clientKey" to note.string("clientKey"),
        "dayKey" to note.string("dayKey"),
        "onlyDay" to (note.bool("onlyDay") ?: false),
        "title" to note.string("title"),
        "content" to note["content"],
        "text" to plainText(note.obj("content")),
        "media" to (note["media"] ?: JsonArray(emptyList())),
        "pinned" to (note.bool("pinned") ?: false),
        "version" to (note.long("version") ?: 0L),
        "baseVersion" to note.long("baseVersion"),
        "status" to (note.string("status") ?: STATUS_ACTIVE),
        "archivedAt" to note.long("archivedAt"),
        "deletedAt" to note.long("deletedAt"),
        "createdAt" to createdAt,
        "updatedAt" to (note.long("updatedAt") ?: createdAt),
    )
}

/** The lines' runs joined: runs of a line together, lines by "\n". */
private fun plainText(content: JsonObject?): String =
    content?.array("lines").orEmpty().joinToString("\n") { line ->
        (line as? JsonObject)?.array("runs").orEmpty().joinToString("") { run ->
            ((run as? JsonObject)?.get("text") as? JsonPrimitive)?.contentOrNull.orEmpty()
        }
    }
