/*
 * Lenient JSON field readers and a mapping from error codes to user-facing text.
 */
package top.role.android.feature.entity.service

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull

/**
 * Null when the key is missing, holds an object or array, or is JSON null.
 */
private fun JsonObject.stringValue(key: String): String? =
    (this[key] as? JsonPrimitive)?.contentOrNull

private fun JsonObject.intValue(key: String): Int? =
    (this[key] as? JsonPrimitive)?.intOrNull

/**
 * Only SPACE_SERVICE_NOT_FOUND has its own message; any other code, null included, gets the retry
 * message.
 */
private fun referencePreviewErrorMessage(code: String?): String = when (code) {
    "SPACE_SERVICE_NOT_FOUND" -> "服务请求不存在或已不可用"
    else -> "暂时无法访问这条关联内容，请稍后重试"
}
