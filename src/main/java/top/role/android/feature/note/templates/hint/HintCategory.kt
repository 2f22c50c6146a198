/*
 * Sorts hints into four fixed categories, each with a display title.
 */
package top.role.android.feature.note.templates.hint

enum class HintCategory(val title: String) {
	WEB_APP("网页与 App"),
	DEVICE("设备与系统"),
	SERVICE("其他服务"),
	OTHER("其他"),
}
