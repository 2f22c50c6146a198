/*
 * Part of the stand-in for the app's servers (DESIGN §4): one HTTP server that stands for the
 * Convex deployment, the site (auth; WeChat Pay orders for credits and membership), the notes AI
 * host and object storage. Point every host of the app at [url].
 *
 * In-process (tests):
 *   val server = BackendServer(Path.of("seed.json")).start()    // or BackendServer(Store.fromJson(text))
 *   server.url                 // "http://127.0.0.1:<ephemeral port>"
 *   server.lastCode(phone)     // the last sign-in code sent to phone
 *   server.store               // the data: store.users, store.table("..."), store.issueSession(userId)
 *   server.stop()              // or server.close() / use { }
 * Alone: see Main.kt.
 */
package top.role.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import top.role.backend.functions.FUNCTION_AREAS
import top.role.backend.functions.installCreditPaymentRoutes
import top.role.backend.functions.installMembershipPaymentRoutes
import top.role.backend.functions.MarketPayEndpoint
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Path
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.logging.Level
import java.util.logging.Logger

class BackendServer(
    val store: Store,
    private val port: Int = 0,
    private val host: String = "127.0.0.1",
) : AutoCloseable {

    /** Loads the store from [seedFile]. */
    constructor(seedFile: Path, port: Int = 0, host: String = "127.0.0.1") : this(Store.load(seedFile), port, host)

    private val log = Logger.getLogger("top.role.backend")

    /** The Convex functions by name; every area in functions/Areas.kt registers its own. */
    val functions: FunctionRegistry = FunctionRegistry().also { registry -> FUNCTION_AREAS.forEach { it(registry) } }

    /** The HTTP routes; an area that serves plain HTTP adds its routes here. */
    val routes: Routes = Routes()

    private val auth = SiteAuth(store)

    init {
        ConvexEndpoints(this).install(routes)
        auth.install(routes)
        NoteAi().install(routes)
        Files(store).install(routes)
        installCreditPaymentRoutes(routes, store)
        installMembershipPaymentRoutes(routes, store)
        MarketPayEndpoint(store).install(routes)
    }

    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** "http://host:port" of the running server; no trailing slash. */
    val url: String
        get() {
            val running = checkNotNull(server) { "The backend stand-in is not started" }
            return "http://$host:${running.address.port}"
        }

    @Synchronized
    fun start(): BackendServer {
        if (server != null) return this
        val created = HttpServer.create(InetSocketAddress(host, port), 0)
        val pool = Executors.newCachedThreadPool { runnable ->
            Thread(runnable, "backend-stand-in").apply { isDaemon = true }
        }
        created.executor = pool
        created.createContext("/") { exchange -> serve(exchange) }
        created.start()
        server = created
        executor = pool
        log.info("Backend stand-in listening on $url")
        return this
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    override fun close() = stop()

    /** The last sign-in code sent to [phone] (codes are only logged, never sent); null if none. */
    fun lastCode(phone: String): String? = auth.lastCode(phone)

    /** The URL that serves (GET) and accepts (PUT) the object under [key]. */
    fun fileUrl(key: String): String = url + Files.FILES_PREFIX + key

    /** The URL that accepts an OSS-style multipart POST upload (form field "key", part "file"). */
    fun postUploadUrl(): String = url + Files.POST_UPLOAD_PATH

    private fun serve(exchange: HttpExchange) {
        try {
            val response = try {
                val request = Request(
                    method = exchange.requestMethod.uppercase(),
                    path = exchange.requestURI.path,
                    query = parseQuery(exchange.requestURI.rawQuery),
                    headers = exchange.requestHeaders,
                    body = exchange.requestBody.readBytes(),
                )
                log.fine { "${request.method} ${request.path}" }
                val handler = routes.find(request.method, request.path)
                handler?.invoke(request)
                    ?: jsonResponse(404, jsonOf("code" to "NOT_FOUND", "message" to "${request.method} ${request.path}"))
            } catch (failure: Exception) {
                log.log(Level.WARNING, "${exchange.requestMethod} ${exchange.requestURI} failed", failure)
                jsonResponse(500, jsonOf("code" to "INTERNAL_ERROR", "message" to (failure.message ?: failure.javaClass.name)))
            }
            response.contentType?.let { exchange.responseHeaders.set("Content-Type", it) }
            val length = if (response.body.isEmpty()) -1L else response.body.size.toLong()
            exchange.sendResponseHeaders(response.status, length)
            if (response.body.isNotEmpty()) exchange.responseBody.write(response.body)
        } finally {
            exchange.close()
        }
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate { pair ->
            URLDecoder.decode(pair.substringBefore('='), Charsets.UTF_8) to
                URLDecoder.decode(pair.substringAfter('=', ""), Charsets.UTF_8)
        }

    companion object {
        /** System property naming the seed JSON file (used by main and [fromSystemProperties]). */
        const val SEED_PROPERTY = "toprole.backend.seed"

        /** System property with the port (0 or absent: an ephemeral port). */
        const val PORT_PROPERTY = "toprole.backend.port"

        /** System property with the address to listen on (default 127.0.0.1). */
        const val HOST_PROPERTY = "toprole.backend.host"

        /** A server over the seed named by the system properties (not started). */
        fun fromSystemProperties(): BackendServer {
            val seed = System.getProperty(SEED_PROPERTY)
                ?: throw IllegalStateException("Set -D$SEED_PROPERTY=<seed JSON file>")
            return BackendServer(Path.of(seed), Integer.getInteger(PORT_PROPERTY, 0), System.getProperty(HOST_PROPERTY, "127.0.0.1"))
        }
    }
}
