/*
 * Part of the stand-in for the app's servers (DESIGN §4): the notes AI host's endpoint.
 *
 * No model can be had. The "AI" here is a plain transform of the input per mode, nothing more:
 *   polish  - trims every line, collapses runs of spaces and of blank lines, ends each paragraph
 *             with a full stop ("。") when it ends without punctuation;
 *   expand  - the input, then a blank line, then each of its sentences as a "· " point;
 *   shorten - the first sentence of each paragraph;
 *   title   - the first sentence of the first line, without closing punctuation, at most 20 chars;
 *   free    - the input as it came (trimmed).
 *
 * POST /api/ai/note/mobile/generate {input, mode}, no auth ->
 *   200 {ok:true, output, mode}, or 400 {ok:false, error, maxLength?} (the app shows "error").
 */
package top.role.backend

internal class NoteAi {
    fun install(routes: Routes) {
        routes.add("POST", "/api/ai/note/mobile/generate", ::generate)
    }

    private fun generate(request: Request): Response {
        val body = request.jsonObject() ?: return failure("NOTE_AI_INVALID_REQUEST")
        val input = body.string("input")?.trim().orEmpty()
        val mode = body.string("mode").orEmpty()
        if (input.isEmpty()) return failure("NOTE_AI_INPUT_REQUIRED")
        if (input.length > MAX_INPUT_LENGTH) {
            return jsonResponse(400, jsonOf("ok" to false, "error" to "NOTE_AI_INPUT_TOO_LONG", "maxLength" to MAX_INPUT_LENGTH))
        }
        val output = when (mode) {
            "polish" -> polish(input)
            "expand" -> expand(input)
            "shorten" -> shorten(input)
            "title" -> title(input)
            "free" -> input
            else -> return failure("NOTE_AI_MODE_INVALID")
        }
        return jsonResponse(200, jsonOf("ok" to true, "output" to output, "mode" to mode))
    }

    private fun failure(error: String): Response = jsonResponse(400, jsonOf("ok" to false, "error" to error))

    private fun paragraphs(text: String): List<String> =
        text.split(Regex("\\n\\s*\\n")).map { it.trim() }.filter { it.isNotEmpty() }

    private fun sentences(text: String): List<String> =
        Regex("[^。！？!?.\\n]+[。！？!?.]*").findAll(text).map { it.value.trim() }.filter { it.isNotEmpty() }.toList()

    private fun polish(text: String): String = paragraphs(text).joinToString("\n\n") { paragraph ->
        val lines = paragraph.lines().map { it.trim().replace(Regex("[ \\t]+"), " ") }.filter { it.isNotEmpty() }
        val joined = lines.joinToString("\n")
        if (joined.last() in CLOSING) joined else "$joined。"
    }

    private fun expand(text: String): String =
        text + "\n\n" + sentences(text).joinToString("\n") { "· $it" }

    private fun shorten(text: String): String =
        paragraphs(text).mapNotNull { sentences(it).firstOrNull() }.joinToString("\n")

    private fun title(text: String): String {
        val first = sentences(text.lineSequence().first { it.isNotBlank() }).firstOrNull().orEmpty()
        return first.trimEnd { it in CLOSING }.take(20)
    }

    companion object {
        const val MAX_INPUT_LENGTH = 4000
        private const val CLOSING = "。！？!?.；;：:，,"
    }
}
