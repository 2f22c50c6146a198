/*
 * Part of the stand-in for the app's servers (DESIGN §4): the store in memory that every reply is
 * computed from, loaded from a seed JSON file (each test or person brings its own data).
 *
 * Seed format: one JSON object. "sessions" is a list of {token, userId, expiresAt (epoch ms)}:
 * tokens already issued, so a test can start signed in. Every other key names a table and holds a
 * list of documents (JSON objects); a document's "id" is its key and is made up when absent.
 * The table "users" holds {id, phone, name?, password?, avatarUrl?, email?, balance?, deleted?}.
 * Other areas read and write their own tables ("spaces", "notes", ...).
 *
 * All access goes through the store's lock (the monitor of the Store object), so handlers and a
 * test that reaches in from another thread see whole changes; a Convex function runs under it.
 */
package top.role.backend

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.nio.file.Files
import java.nio.file.Path
import java.security.SecureRandom

class Store(seed: JsonObject = JsonObject(emptyMap())) {
    private val tables = LinkedHashMap<String, Table>()
    private val sessions = LinkedHashMap<String, Session>()
    private val blobs = HashMap<String, Blob>()
    private val random = SecureRandom()

    init {
        for ((key, value) in seed) {
            val list = value as? JsonArray
                ?: throw IllegalArgumentException("Seed key \"$key\" must be a list of objects")
            val docs = list.map {
                it as? JsonObject ?: throw IllegalArgumentException("Seed key \"$key\" holds a non-object")
            }
            if (key == "sessions") {
                docs.forEach { doc ->
                    val session = Session(
                        token = doc.string("token") ?: throw IllegalArgumentException("Seed session without token"),
                        userId = doc.string("userId") ?: throw IllegalArgumentException("Seed session without userId"),
                        expiresAt = doc.long("expiresAt") ?: (System.currentTimeMillis() + SESSION_TTL_MS),
                    )
                    sessions[session.token] = session
                }
            } else {
                val table = table(key)
                docs.forEach { table.insert(it) }
            }
        }
    }

    /** The table of this name, made empty on first use. */
    fun table(name: String): Table = synchronized(this) { tables.getOrPut(name) { Table(this, name) } }

    fun tableNames(): List<String> = synchronized(this) { tables.keys.toList() }

    /** Runs [block] under the store's lock, so what it reads and writes is one change. */
    fun <T> locked(block: (Store) -> T): T = synchronized(this) { block(this) }

    // ---- users

    val users: Table get() = table("users")

    fun user(id: String): JsonObject? = users.get(id)

    fun userByPhone(phone: String): JsonObject? = users.first { it.string("phone") == phone }

    /** A new user for a phone that signed in by code for the first time. */
    fun createUser(phone: String): JsonObject = users.insert(
        jsonOf(
            "phone" to phone,
            "name" to "用户${phone.takeLast(4)}",
            "balance" to 0.0,
            "createdAt" to System.currentTimeMillis().toDouble(),
        ),
    )

    // ---- sessions (the access tokens that the sign-in endpoints issue)

    fun issueSession(userId: String): Session = synchronized(this) {
        val session = Session(randomToken("at"), userId, System.currentTimeMillis() + SESSION_TTL_MS)
        sessions[session.token] = session
        session
    }

    fun session(token: String): Session? = synchronized(this) { sessions[token] }

    fun sessions(): List<Session> = synchronized(this) { sessions.values.toList() }

    fun revokeSession(token: String): Session? = synchronized(this) { sessions.remove(token) }

    /**
     * The caller named by a bearer token: a known, unexpired session whose user exists and is not
     * deleted; otherwise null (no user).
     */
    fun userForToken(token: String?): JsonObject? = synchronized(this) {
        val session = token?.let { sessions[it] } ?: return null
        if (System.currentTimeMillis() >= session.expiresAt) return null
        user(session.userId)?.takeUnless { it.bool("deleted") == true }
    }

    // ---- bytes kept for upload URLs and served by delivery URLs

    fun putBlob(key: String, bytes: ByteArray, contentType: String) {
        synchronized(this) { blobs[key] = Blob(bytes, contentType) }
    }

    fun blob(key: String): Blob? = synchronized(this) { blobs[key] }

    fun blobKeys(): List<String> = synchronized(this) { blobs.keys.toList() }

    /** A random opaque string, e.g. for tokens and tickets: "<prefix>_<32 hex digits>". */
    fun randomToken(prefix: String): String {
        val bytes = ByteArray(16)
        synchronized(random) { random.nextBytes(bytes) }
        return prefix + "_" + bytes.joinToString("") { "%02x".format(it) }
    }

    fun randomDigits(count: Int): String = synchronized(random) {
        (1..count).map { random.nextInt(10) }.joinToString("")
    }

    companion object {
        /** Lifetime of an issued access token: 30 days. */
        const val SESSION_TTL_MS: Long = 30L * 24 * 60 * 60 * 1000

        fun load(seedFile: Path): Store = fromJson(Files.readString(seedFile))

        fun fromJson(seed: String): Store = Store(BackendJson.parseToJsonElement(seed) as? JsonObject
            ?: throw IllegalArgumentException("The seed must be a JSON object"))
    }
}

data class Session(val token: String, val userId: String, val expiresAt: Long)

class Blob(val bytes: ByteArray, val contentType: String)

/** A table of documents keyed by their "id", in insertion order. */
class Table internal constructor(private val store: Store, val name: String) {
    private val docs = LinkedHashMap<String, JsonObject>()
    private var counter = 0L

    fun all(): List<JsonObject> = synchronized(store) { docs.values.toList() }

    val size: Int get() = synchronized(store) { docs.size }

    fun get(id: String): JsonObject? = synchronized(store) { docs[id] }

    fun find(predicate: (JsonObject) -> Boolean): List<JsonObject> =
        synchronized(store) { docs.values.filter(predicate) }

    fun first(predicate: (JsonObject) -> Boolean): JsonObject? =
        synchronized(store) { docs.values.firstOrNull(predicate) }

    /** Stores [doc] (with a new "id" when it has none) and returns it as stored. */
    fun insert(doc: JsonObject): JsonObject = synchronized(store) {
        val id = doc.string("id") ?: newId()
        require(id !in docs) { "Table $name already holds $id" }
        val stored = if (doc["id"] is JsonPrimitive) doc else doc.with("id" to id)
        docs[id] = stored
        stored
    }

    /** Sets [fields] on the document (a null value removes the key); null when there is none. */
    fun patch(id: String, fields: Map<String, Any?>): JsonObject? = synchronized(store) {
        val current = docs[id] ?: return null
        val next = current.with(fields - "id")
        docs[id] = next
        next
    }

    fun patch(id: String, vararg fields: Pair<String, Any?>): JsonObject? = patch(id, fields.toMap())

    /** Puts [doc] in place of the document with its id. */
    fun replace(doc: JsonObject): JsonObject = synchronized(store) {
        val id = requireNotNull(doc.string("id")) { "A document to replace needs an id" }
        docs[id] = doc
        doc
    }

    fun delete(id: String): JsonObject? = synchronized(store) { docs.remove(id) }

    private fun newId(): String {
        var id: String
        do {
            id = "${name}_${++counter}"
        } while (id in docs)
        return id
    }
}
