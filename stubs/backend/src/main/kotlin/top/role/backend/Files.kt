/*
 * Part of the stand-in for the app's servers (DESIGN §4): the object storage that upload URLs
 * point at, and the delivery of what was stored. Functions hand out URLs on this server
 * (BackendServer.fileUrl, BackendServer.postUploadUrl); the bytes are kept in the store.
 *
 *   POST /oss/upload     multipart/form-data in the Aliyun OSS PostObject style: the form field
 *                        "key" names the object, the part "file" holds it -> 204
 *   PUT  /files/<key>    the raw body, kept with its Content-Type -> 200
 *   GET  /files/<key>    the kept bytes with their Content-Type, or 404
 */
package top.role.backend

internal class Files(private val store: Store) {
    fun install(routes: Routes) {
        routes.add("POST", POST_UPLOAD_PATH, ::postUpload)
        routes.addPrefix("PUT", FILES_PREFIX) { request ->
            val key = request.path.removePrefix(FILES_PREFIX)
            if (key.isEmpty()) return@addPrefix emptyResponse(400)
            store.putBlob(key, request.body, request.contentType ?: "application/octet-stream")
            emptyResponse(200)
        }
        routes.addPrefix("GET", FILES_PREFIX) { request ->
            val blob = store.blob(request.path.removePrefix(FILES_PREFIX))
            if (blob == null) emptyResponse(404) else Response(200, blob.contentType, blob.bytes)
        }
    }

    private fun postUpload(request: Request): Response {
        val boundary = request.contentType
            ?.split(';')?.map { it.trim() }
            ?.firstOrNull { it.startsWith("boundary=") }
            ?.removePrefix("boundary=")?.trim('"')
            ?: return emptyResponse(400)
        val parts = multipartParts(request.body, boundary)
        val key = parts.firstOrNull { it.name == "key" }?.bytes?.toString(Charsets.UTF_8)
        val file = parts.firstOrNull { it.name == "file" }
        if (key.isNullOrEmpty() || file == null) return emptyResponse(400)
        store.putBlob(key, file.bytes, file.contentType ?: "application/octet-stream")
        return emptyResponse(204)
    }

    private class Part(val name: String?, val contentType: String?, val bytes: ByteArray)

    /** Splits a multipart body; ISO-8859-1 keeps every byte as one char and back. */
    private fun multipartParts(body: ByteArray, boundary: String): List<Part> {
        val text = String(body, Charsets.ISO_8859_1)
        return text.split("--$boundary").drop(1).mapNotNull { chunk ->
            if (chunk.startsWith("--")) return@mapNotNull null
            val headerEnd = chunk.indexOf("\r\n\r\n")
            if (headerEnd < 0) return@mapNotNull null
            val headers = chunk.substring(0, headerEnd).trim().lines().associate { line ->
                line.substringBefore(':').trim().lowercase() to line.substringAfter(':').trim()
            }
            val content = chunk.substring(headerEnd + 4).removeSuffix("\r\n")
            val name = Regex("(?:^|[;\\s])name=\"([^\"]*)\"").find(headers["content-disposition"].orEmpty())?.groupValues?.get(1)
            Part(name, headers["content-type"], content.toByteArray(Charsets.ISO_8859_1))
        }
    }

    companion object {
        const val POST_UPLOAD_PATH = "/oss/upload"
        const val FILES_PREFIX = "/files/"
    }
}
