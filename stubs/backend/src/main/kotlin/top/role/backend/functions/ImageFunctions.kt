/*
 * Part of the stand-in for the app's servers (DESIGN §4): the private image uploads the app makes
 * for avatars, notes and chat pictures (mobile/android/image:*), as ConvexImageRemoteDataSource
 * calls them. The upload auth points at this server's OSS-style POST upload
 * (BackendServer.postUploadUrl, form field "key"), the preview URL at its delivery URL
 * (BackendServer.fileUrl); variants ("thumb", "original", ...) all serve the one stored object.
 *
 * Table "images": {id, ownerId, scene ("avatar"|"note"|"conversation"), objectKey, folderPath,
 *   fileName, mime, width?, height?, bytes?, createdAt (epoch ms)}.
 * An upload auth's object key lies under "images/<scene>/<userId>/"; recording checks that prefix
 * and that the bytes were uploaded. Who may preview an image: its owner; for "conversation"
 * images also the members of a conversation where it was sent (not recalled); for "note" images
 * also those who see a space service request that references the note (EngagementFunctions.kt);
 * "avatar" images any signed-in user.
 */
package top.role.backend.functions

import kotlinx.serialization.json.JsonObject
import top.role.backend.FunctionCall
import top.role.backend.FunctionError
import top.role.backend.FunctionRegistry
import top.role.backend.double
import top.role.backend.jsonOf
import top.role.backend.string

internal const val IMAGES = "images"

private val IMAGE_SCENES = setOf("avatar", "note", "conversation")
private const val UPLOAD_AUTH_TTL_MS = 15L * 60 * 1000
private const val PREVIEW_EXPIRES_SEC = 1800.0

fun registerImageFunctions(functions: FunctionRegistry) {
    // RemoteImageUploadAuth for a multipart POST to the stand-in's upload URL.
    functions.action("mobile/android/image:createMobileImageUploadAuth") { call ->
        val userId = call.requireUser().string("id")!!
        val scene = requireScene(call)
        val mime = requireImageMime(call)
        if ((call.double("bytes") ?: 0.0) <= 0.0) throw FunctionError("IMAGE_SIZE_INVALID", "图片大小无效")
        val extension = mime.substringAfter('/').substringBefore(';').substringBefore('+').ifEmpty { "jpg" }
        val folderPath = "images/$scene/$userId"
        val objectName = call.store.randomToken("img") + "." + extension
        val fileName = call.string("fileName")?.substringAfterLast('/')?.trim()?.takeIf { it.isNotEmpty() } ?: objectName
        val objectKey = "$folderPath/$objectName"
        jsonOf(
            "scene" to scene,
            "provider" to "aliyun-oss",
            "accessMode" to "private",
            "uploadUrl" to call.server.postUploadUrl(),
            "formData" to mapOf("key" to objectKey, "success_action_status" to "204"),
            "objectKey" to objectKey,
            "providerPath" to objectKey,
            "folderPath" to folderPath,
            "fileName" to fileName,
            "bucket" to "stand-in",
            "region" to null,
            "endpoint" to null,
            "cdnUrl" to null,
            "originUrl" to call.server.fileUrl(objectKey),
            "expiresAt" to (System.currentTimeMillis() + UPLOAD_AUTH_TTL_MS).toDouble(),
        )
    }

    // RemoteImageAsset of the recorded upload; recording the same object again returns the same image.
    functions.mutation("mobile/android/image:recordMobileImageUpload") { call ->
        val userId = call.requireUser().string("id")!!
        val scene = requireScene(call)
        val objectKey = call.requireString("objectKey")
        val folderPath = "images/$scene/$userId"
        if (!objectKey.startsWith("$folderPath/")) throw FunctionError("IMAGE_OBJECT_KEY_INVALID", "图片路径无效")
        if (call.store.blob(objectKey) == null) throw FunctionError("IMAGE_UPLOAD_NOT_FOUND", "图片尚未上传")
        val images = call.store.table(IMAGES)
        val image = images.first { it.string("objectKey") == objectKey }
            ?: images.insert(
                jsonOf(
                    "ownerId" to userId,
                    "scene" to scene,
                    "objectKey" to objectKey,
                    "folderPath" to folderPath,
                    "fileName" to (call.string("fileName") ?: objectKey.substringAfterLast('/')),
                    "mime" to requireImageMime(call),
                    "width" to call.double("width"),
                    "height" to call.double("height"),
                    "bytes" to call.double("bytes"),
                    "createdAt" to System.currentTimeMillis().toDouble(),
                ),
            )
        imageAsset(image)
    }

    // RemoteImagePreview {imageId, kind, url, expiresSec}.
    functions.action("mobile/android/image:getMobileImagePreviewUrl") { call ->
        val userId = call.requireUser().string("id")!!
        val image = readableImage(call, call.requireString("imageId"), userId)
        jsonOf(
            "imageId" to image.string("id"),
            "kind" to (call.string("kind") ?: "original"),
            "url" to call.server.fileUrl(image.string("objectKey")!!),
            "expiresSec" to PREVIEW_EXPIRES_SEC,
        )
    }
}

/** The image if [userId] may see it, else IMAGE_NOT_FOUND (absent or not readable alike). */
internal fun readableImage(call: FunctionCall, imageId: String, userId: String): JsonObject {
    val image = call.store.table(IMAGES).get(imageId)
    val readable = image != null && (
        image.string("ownerId") == userId ||
            image.string("scene") == "avatar" ||
            (image.string("scene") == "conversation" && imageSentToMember(call, imageId, userId)) ||
            (image.string("scene") == "note" && imageInServiceReference(call.store, imageId, userId))
        )
    if (!readable) throw FunctionError("IMAGE_NOT_FOUND", "图片不存在")
    return image!!
}

private fun requireScene(call: FunctionCall): String =
    call.string("scene")?.takeIf { it in IMAGE_SCENES }
        ?: throw FunctionError("INVALID_IMAGE_SCENE", "不支持的图片场景")

private fun requireImageMime(call: FunctionCall): String =
    call.string("mime")?.trim()?.lowercase()?.takeIf { it.startsWith("image/") }
        ?: throw FunctionError("IMAGE_MIME_NOT_ALLOWED", "只支持图片文件")

private fun imageAsset(image: JsonObject): JsonObject = jsonOf(
    "id" to image.string("id"),
    "scene" to image.string("scene"),
    "provider" to "aliyun-oss",
    "accessMode" to "private",
    "objectKey" to image.string("objectKey"),
    "providerPath" to image.string("objectKey"),
    "folderPath" to image.string("folderPath"),
    "mime" to image.string("mime"),
    "width" to image.double("width"),
    "height" to image.double("height"),
    "bytes" to image.double("bytes"),
)
