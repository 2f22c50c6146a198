/*
 * Appends a secret-hint entry to a note's JSON content, with each line stored as an object
 * carrying an id, a variant (h2, h3, paragraph or small) and a list of text runs. append parses
 * the existing content through NoteContentCodec, checks its version and copies its lines. It may
 * put an intro block first, then files the entry under the h2 heading that names the draft's
 * category and serialises the result again. hasIntro and the category lookup both read lines
 * through the same helpers, lineVariant and lineText. Every line and every run gets a new random
 * UUID as its id.
 */
package top.role.android.feature.note.templates.hint

import java.util.UUID
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import top.role.android.core.model.note.content.NoteContentCodec

object SecretHintTemplate {
    const val DEFAULT_NOTE_TITLE = "我的小暗号"
    private const val INTRO_TITLE = "记忆点"

    /**
     * Returns false for null or blank input, content that is not a JSON object, or a missing or
     * empty lines array. Otherwise it is true when any h2 line's joined run text, trimmed, equals
     * INTRO_TITLE.
     */
    fun hasIntro(existingContentJson: String?): Boolean {
        if (existingContentJson.isNullOrBlank()) return false
        val root = NoteContentCodec.parse(existingContentJson) as? JsonObject ?: return false
        val lines = root["lines"] as? JsonArray ?: return false
        if (lines.isEmpty()) return false
        return lines.any { element ->
            val line = element as? JsonObject ?: return@any false
            if (line.lineVariant() != "h2") return@any false
            line.lineText().trim() == INTRO_TITLE
        }
    }

    fun append(
        existingContentJson: String?,
        draft: SecretHintDraft,
        includeIntro: Boolean = false,
    ): String {
        // A blank name is rejected before any parsing, so bad input never touches the existing
        // content.
        if (draft.name.isBlank()) {
            throw IllegalArgumentException("请输入名称")
        }

        // Null or blank content starts a new document, while non-blank content that does not parse
        // to an object stops the append.
        val root = if (existingContentJson.isNullOrBlank()) {
            null
        } else {
            NoteContentCodec.parse(existingContentJson) as? JsonObject
                ?: throw IllegalStateException("Note 内容无法解析，已取消追加")
        }

        root?.let { json ->
            val version = json["v"]?.toString()
            if (version != "1") {
                throw IllegalStateException("不支持当前 Note 的内容版本，已取消追加")
            }
        }

        val copy = root?.copyLines() ?: emptyList()
        val answer = copy.toMutableList()
        // hasIntro checks the original JSON, not answer, so the intro is added at most once and
        // always at index 0.
        if (includeIntro && !hasIntro(existingContentJson)) {
            answer.addAll(0, buildIntro(draft))
        }

        // The search runs on answer after any intro insertion, so categoryIndex and target share
        // one index space.
        val categoryIndex = answer.indexOfFirst { line ->
            if (line.lineVariant() != "h2") return@indexOfFirst false
            line.lineText().trim() == draft.category.title
        }

        val entry = buildEntry(draft)
        // Example: lines [h2 A, h3, paragraph, h2 B] with category A give index 0. The next h2 is
        // at 3, so the entry goes in at 3. For category B at 3 there is no later h2, so target is
        // the size, 4.
        if (categoryIndex >= 0) {
            // Insert before the next h2 heading, or at the end if the category is the last one.
            val target = ((categoryIndex + 1 until answer.size).firstOrNull { index ->
                answer[index].lineVariant() == "h2"
            } ?: answer.size)
            answer.addAll(target, entry)
        } else {
            answer.add(marker(variant = "h2", text = draft.category.title))
            answer.addAll(entry)
        }

        // A new root holds only v = 1. An existing root keeps all its other keys, because
        // withLines replaces only lines.
        val json = root ?: JsonObject(mapOf("v" to JsonPrimitive(1)))
        val payload = json.withLines(answer)
        return NoteContentCodec.stringify(payload)
    }

    private fun buildIntro(draft: SecretHintDraft): List<JsonObject> {
        // A blank cue is shown as the ____ placeholder in its intro line.
        val eat = draft.cue6.trim()
        val eight = draft.cue8.trim()

        return listOf(
            marker(variant = "h2", text = INTRO_TITLE),
            marker(variant = "paragraph", text = "6 位：123456（记忆点：${eat.ifBlank { "____" }}）"),
            marker(variant = "paragraph", text = "8 位：12345678（记忆点：${eight.ifBlank { "____" }}）"),
            marker(variant = "small", text = "上面的数字只代表位置。真实数字留在自己的记忆里。"),
            marker(variant = "small", text = "提示：新增建议从「场景 → 小暗号」进入"),
            marker(variant = "small", text = "仅供个人助记，请勿在这里填写真实密码或密钥。"),
        )
    }

    /**
     * Lines come in a fixed order: h3 name, an optional token line, the password line, and an
     * optional reminder line.
     */
    private fun buildEntry(draft: SecretHintDraft): List<JsonObject> {
        return buildList {
            add(marker(variant = "h3", text = draft.name.trim()))
            if (draft.token.isNotBlank()) {
                add(line(label = "令牌", value = draft.token.trim()))
            }
            add(passwordLine(draft))
            if (draft.reminder.isNotBlank()) {
                add(marker(variant = "small", text = "提示：${draft.reminder.trim()}"))
            }
        }
    }

    private fun marker(variant: String, text: String): JsonObject {
        return JsonObject(
            mapOf(
                "id" to JsonPrimitive(UUID.randomUUID().toString()),
                "variant" to JsonPrimitive(variant),
                "runs" to JsonArray(listOf(run(text))),
            ),
        )
    }

    private fun line(label: String, value: String): JsonObject {
        return JsonObject(
            mapOf(
                "id" to JsonPrimitive(UUID.randomUUID().toString()),
                "variant" to JsonPrimitive("paragraph"),
                "runs" to JsonArray(
                    listOf(
                        run("$label："),
                        run(value),
                    ),
                ),
            ),
        )
    }

    /**
     * Runs follow draft.order, so a part may appear several times or not at all. Only DIGITS is
     * bold and colored, and input1 and input2 are added untrimmed.
     */
    private fun passwordLine(draft: SecretHintDraft): JsonObject {
        val runs = buildList {
            add(run("口令："))
            draft.order.forEach { part ->
                when (part) {
                    HintPart.INPUT1 -> add(run(draft.input1))
                    HintPart.INPUT2 -> add(run(draft.input2))
                    HintPart.DIGITS -> add(
                        run(
                            value = draft.digitsExample(),
                            bold = true,
                            color = "#16803C",
                        ),
                    )
                }
            }
        }
        return JsonObject(
            mapOf(
                "id" to JsonPrimitive(UUID.randomUUID().toString()),
                "variant" to JsonPrimitive("paragraph"),
                "runs" to JsonArray(runs),
            ),
        )
    }

    /**
     * The mark object is added only when bold or color is set. The linked map keeps id before
     * text.
     */
    private fun run(value: String, bold: Boolean = false, color: String? = null): JsonObject {
        val base = linkedMapOf<String, JsonElement>(
            "id" to JsonPrimitive(UUID.randomUUID().toString()),
            "text" to JsonPrimitive(value),
        )
        val marks = linkedMapOf<String, JsonElement>()
        if (bold) {
            marks["bold"] = JsonPrimitive(true)
        }
        if (color != null) {
            marks["color"] = JsonPrimitive(color)
        }
        if (marks.isNotEmpty()) {
            base["mark"] = JsonObject(marks)
        }
        return JsonObject(base)
    }

    /**
     * A missing lines key, a non-array lines value or any non-object item throws, so a bad line
     * stops the append instead of being dropped.
     */
    private fun JsonObject.copyLines(): List<JsonObject> {
        val list = this["lines"] ?: throw IllegalStateException("Note 内容缺少 lines")
        if (list !is JsonArray) {
            throw IllegalStateException("Note 内容缺少有效的 lines")
        }
        return list.map { item ->
            item as? JsonObject ?: throw IllegalStateException("Note 行格式不正确")
        }
    }

    private fun JsonObject.withLines(items: List<JsonObject>): JsonObject {
        val next = this.toMap().toMutableMap()
        next["lines"] = JsonArray(items)
        return JsonObject(next)
    }

    /**
     * A missing or non-primitive variant yields an empty string, which never matches h2.
     */
    private fun JsonObject.lineVariant(): String {
        return (this["variant"] as? JsonPrimitive)?.contentOrNull ?: ""
    }

    private fun JsonObject.lineText(): String {
        // Run texts are joined without a separator. Non-object runs and non-primitive text count
        // as empty.
        val list = (this["runs"] as? JsonArray) ?: emptyList<JsonElement>()
        return list.joinToString(separator = "") { item ->
            (item as? JsonObject)
                ?.get("text")
                ?.let { value ->
                    (value as? JsonPrimitive)?.contentOrNull ?: ""
                }
                ?: ""
        }
    }
}
