/*
 * A key function that ignores its argument and always returns null.
 */
package top.role.android.feature.survey

internal val SurveyListNullKey = { _: Any? -> null }
