/*
 * Names the three parts a hint can fill, each with a display title.
 */
package top.role.android.feature.note.templates.hint

/**
 * Fill target
 */
enum class HintPart(val title: String) {
	INPUT1("输入1"),
	DIGITS("数字"),
	INPUT2("输入2"),
}
