/*
 * Part of the stand-in for the app's servers (DESIGN §4): runs it on its own.
 *
 * Compile it (mvn -B -ntp -q -o -pl stubs/backend compile), then from the repository's root:
 *   M=~/.m2/repository/org/jetbrains; java -cp stubs/backend/target/classes:$M/kotlin/kotlin-stdlib/2.2.21/kotlin-stdlib-2.2.21.jar:$M/kotlinx/kotlinx-serialization-core-jvm/1.9.0/kotlinx-serialization-core-jvm-1.9.0.jar:$M/kotlinx/kotlinx-serialization-json-jvm/1.9.0/kotlinx-serialization-json-jvm-1.9.0.jar top.role.backend.MainKt stubs/backend/seed/example.json 8787
 *
 * Arguments: [seed file] [port]; without them the system properties toprole.backend.seed and
 * toprole.backend.port (and toprole.backend.host, default 127.0.0.1). Port 0 picks a free one.
 * Prints the URL, logs sign-in codes, runs until stopped (Ctrl-C).
 */
package top.role.backend

import java.nio.file.Path
import java.util.concurrent.CountDownLatch
import kotlin.system.exitProcess

fun main(args: Array<String>) {
    val seed = args.getOrNull(0) ?: System.getProperty(BackendServer.SEED_PROPERTY)
    if (seed == null) {
        System.err.println("usage: <seed JSON file> [port]   (or -D${BackendServer.SEED_PROPERTY}=<file> -D${BackendServer.PORT_PROPERTY}=<port>)")
        exitProcess(2)
    }
    val port = args.getOrNull(1)?.toInt() ?: Integer.getInteger(BackendServer.PORT_PROPERTY, 0)
    val host = System.getProperty(BackendServer.HOST_PROPERTY, "127.0.0.1")
    val server = BackendServer(Path.of(seed), port, host).start()
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
    println(server.url)
    System.out.flush()
    CountDownLatch(1).await()
}
