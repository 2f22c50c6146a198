/*
 * Persists one installation identity. getOrCreate switches to the IO dispatcher, holds a shared
 * lock, and returns the stored JSON identity. Only when the file is absent does it create a UUID
 * and a random hex secret and write them atomically.
 */
package top.role.android.core.notification.installation

import android.content.Context
import android.util.AtomicFile
import java.io.File
import java.io.FileNotFoundException
import java.security.SecureRandom
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

public class InstallationStore(context: Context) {
    private val appContext = context.applicationContext
    /**
     * The file lives under noBackupFilesDir, so Android auto-backup does not copy it to another
     * device.
     */
    private val identityFile = AtomicFile(File(appContext.noBackupFilesDir, IDENTITY_FILE_NAME))

    public suspend fun getOrCreate(): InstallationIdentity = withContext(Dispatchers.IO) {
        // The lock is in the companion, so all instances share it and cannot both create an
        // identity at once.
        synchronized(lock) {
            readExisting() ?: createIdentity().also(::save)
        }
    }

    private fun readExisting(): InstallationIdentity? {
        val bytes = try {
            identityFile.readFully()
        } catch (_: FileNotFoundException) {
            // Only a missing file means there is no identity; decode errors propagate to the
            // caller.
            return null
        }

        return Json.decodeFromString<InstallationIdentity>(bytes.decodeToString())
    }

    private fun createIdentity(): InstallationIdentity = InstallationIdentity(
        installationId = UUID.randomUUID().toString(),
        installationSecret = generateSecret(),
    )

    private fun generateSecret(): String {
        val bytes = ByteArray(32)
        SecureRandom().nextBytes(bytes)
        // Each byte is masked to 0..255 and padded, so 32 bytes give a 64-character hex string.
        return bytes.joinToString(separator = "") { byte ->
            (byte.toInt() and 0xff).toString(16).padStart(2, '0')
        }
    }

    private fun save(identity: InstallationIdentity) {
        val bytes = Json.encodeToString(identity).encodeToByteArray()
        val output = identityFile.startWrite()
        try {
            output.write(bytes)
            identityFile.finishWrite(output)
        } catch (exception: Exception) {
            // Discards the partial write, so the previous file stays intact.
            identityFile.failWrite(output)
            throw exception
        }
    }

    public companion object {
        private const val IDENTITY_FILE_NAME = "notification_installation.json"
        private val lock = Any()
    }
}
