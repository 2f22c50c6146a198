/*
 * Lists three digit orderings (forward, reverse, random), each with a display title.
 */
package top.role.android.feature.note.templates.hint

/**
 * Digital processing mode
 */
enum class HintDigits(val title: String) {
	FORWARD("顺序"),
	REVERSE("倒序"),
	RANDOM("随机"),
}
