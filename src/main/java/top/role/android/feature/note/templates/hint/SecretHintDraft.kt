/*
 * Models an immutable hint draft whose preview joins input1, a digit block and input2 in the
 * chosen order; init checks length and order, so copy() with bad values also throws.
 */
package top.role.android.feature.note.templates.hint

data class SecretHintDraft(
    val category: HintCategory = HintCategory.WEB_APP,
    val name: String = "",
    val token: String = "",
    val input1: String = "",
    val input2: String = "",
    val digitLength: Int = 6,
    val digits: HintDigits = HintDigits.FORWARD,
    // 随机位置：由 basePattern 的各位数字重新排列而成，仅 RANDOM 模式使用
    val randomPattern: String = "",
    // 组合顺序：必须包含 INPUT1 / DIGITS / INPUT2 各恰好一次
    val order: List<HintPart> = listOf(HintPart.INPUT1, HintPart.DIGITS, HintPart.INPUT2),
    val reminder: String = "",
    val cue6: String = "",
    val cue8: String = ""
) {
    /**
     * Any length other than 6 gives the eight-digit pattern, and init only allows 8 besides 6.
     */
    val basePattern: String
        get() = when (digitLength) {
            6 -> "123456"
            else -> "12345678"
        }

    fun digitsExample(): String = when (digits) {
        HintDigits.FORWARD -> basePattern
        HintDigits.REVERSE -> basePattern.reversed()
        // 随机位置：用已生成的 randomPattern，显式指定每一位数字
        HintDigits.RANDOM -> {
            // Throws IllegalArgumentException until randomPattern has digitLength characters made
            // of exactly the base digits; at length 6, "654123" passes while "112345" fails.
            require(randomPattern.length == digitLength && randomPattern.toSet() == basePattern.toSet()) {
                "随机位置尚未生成，请点击换一个"
            }
            randomPattern
        }
    }

    /**
     * Example: order DIGITS, INPUT1, INPUT2 with inputs "ab" and "cd", REVERSE and length 6 gives
     * "654321abcd".
     */
    fun preview(): String = order.joinToString("") { part ->
        when (part) {
            HintPart.INPUT1 -> input1
            HintPart.DIGITS -> digitsExample()
            HintPart.INPUT2 -> input2
        }
    }

    init {
        require(digitLength == 6 || digitLength == 8) { "数字模块只支持 6 位或 8 位" }
        require(order.size == 3 && order.toSet() == HintPart.entries.toSet()) { "组合顺序必须包含输入1、数字模块、输入2" }
    }
}
