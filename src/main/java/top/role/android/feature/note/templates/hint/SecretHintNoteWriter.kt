/*
 * Appends a secret-hint card to the note linked to each room, creating and pinning a new note when
 * no link exists. It records the target's client key and whether an intro was written in shared
 * preferences. A mutex makes the link lookup, the note update and the preference write in append
 * and bindExistingNote run one at a time per writer instance. clearLink removes only the stored
 * link.
 */
package top.role.android.feature.note.templates.hint

import android.content.Context
import android.content.SharedPreferences

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import top.role.android.core.database.note.entity.LocalNoteEntity
import top.role.android.core.database.note.repository.LocalNoteRepository
import top.role.android.core.model.note.NoteSyncState
import top.role.android.core.model.note.content.NoteContentCodec

class SecretHintNoteWriter(
    context: Context,
    private val notes: LocalNoteRepository,
) {
    private val preferences = context.applicationContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    private val mutex = Mutex()

    suspend fun append(localRoomId: String, draft: SecretHintDraft): LocalNoteEntity = mutex.withLock {
        require(localRoomId.isNotBlank()) { "本地 Room 身份为空" }
        require(draft.name.isNotBlank()) { "请输入名称" }

        val key = linkKey(localRoomId)
        val linkedClientKey = preferences.getString(key, null)
        val linked = linkedClientKey?.let { clientKey -> notes.findByClientKey(localRoomId, clientKey) }
        // A stored key whose note can't be found makes the call fail instead of quietly starting a
        // new note, so the user must restore the note or pick another.
        check(linkedClientKey == null || linked != null) { "之前关联的 Note 暂未找到，请先恢复或重新选择目标 Note" }
        // 没有关联目标时新建一条普通 Note
        val isNewNote = linked == null
        val target = linked ?: notes.createNormalNote(localRoomId)

        requireEditableNote(localRoomId, target)
        val introKey = introKey(localRoomId, target)
        // The intro is added only when neither the per-note flag nor the content already has one.
        // Because the flag is keyed by client key, switching to another note lets that note get
        // its own intro.
        val needsIntro = !preferences.getBoolean(introKey, false) &&
            !SecretHintTemplate.hasIntro(target.contentJson)
        val newContent = SecretHintTemplate.append(target.contentJson, draft, includeIntro = needsIntro)
        // Parsing the appended JSON back checks it before saving, and the parsed form supplies the
        // plain text stored beside it.
        val parsed = requireNotNull(NoteContentCodec.parse(newContent))
        val updated = notes.updateRichContent(
            note = target,
            title = target.title.takeIf { it.isNotBlank() } ?: "我的小暗号",
            text = NoteContentCodec.extractText(parsed),
            contentJson = newContent,
        )
        // 只有新建的 Note 才置顶
        val saved = if (isNewNote) notes.setPinned(updated, true) else updated
        // The link and the intro flag are written only after the note is saved, so a failure
        // earlier leaves the previous link unchanged.
        preferences.edit()
            .putString(key, saved.clientKey)
            .putBoolean(introKey, true)
            .apply()
        saved
    }

    /** 显式绑定已有 ClientKey；切换目标不会清空旧模板卡片。 */
    suspend fun bindExistingNote(localRoomId: String, clientKey: String) = mutex.withLock {
        val target = notes.findByClientKey(localRoomId, clientKey)
            ?: error("目标 Note 不存在")
        requireEditableNote(localRoomId, target)
        preferences.edit().putString(linkKey(localRoomId), target.clientKey).apply()
    }

    /**
     * 只清当前 Room 的发送目标；不删除模板卡片，也不删除远端 Note。
     */
    fun clearLink(localRoomId: String) {
        preferences.edit().remove(linkKey(localRoomId)).apply()
    }

    /**
     * Both appended and newly bound notes must belong to the given room, be active and not be in
     * sync conflict.
     */
    private fun requireEditableNote(localRoomId: String, note: LocalNoteEntity) {
        check(note.localRoomId == localRoomId) { "目标 Note 不属于当前 Room" }
        check(note.status == STATUS_ACTIVE && note.syncState != NoteSyncState.Conflict.rawValue) {
            "当前 Note 无法追加，请先解决冲突或更换目标 Note"
        }
    }

    /**
     * The key includes the room id, so each room keeps its own target.
     */
    private fun linkKey(localRoomId: String) = "secret_hint.target.$localRoomId"

    private fun introKey(localRoomId: String, note: LocalNoteEntity) =
        "secret_hint.intro.$localRoomId.${note.clientKey}"

    private companion object {
        const val PREFERENCES: String = "note_scene_targets"
        const val STATUS_ACTIVE: String = "active"
    }
}
