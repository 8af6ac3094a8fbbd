package unnamed

import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.UUID
import kotlinx.coroutines.runBlocking

/**
 * Holds the pass from the most recent generation; verify reads it, so verify fails until
 * generateApiPass or generateSecurePass has run.
 */
class ApiPassManager {
    var apiPass: String? = null

    fun verify(message: String, packageName: String): Boolean {
        return try {
            // Succeeds only if encrypting the message with the current pass reproduces packageName
            // exactly; any exception, including a null pass, is rethrown as RuntimeException.
            CryptoHelper.encrypt(message, apiPass!!) == packageName
        } catch (e: Exception) {
            throw RuntimeException("Failed to authenticate newApiPass: ${e.message}", e)
        }
    }
    fun validate(
        encodedApiKey: String?,
        apiKey: String?,
        packageName: String?,
        packageName2: String?,
    ): Boolean {
        // With no encoded key the lookup name becomes the empty string rather than failing early.
        val storageKey = if (encodedApiKey != null) {
            CryptoHelper.decode(encodedApiKey)
        } else {
            ""
        }
        // The decoded key has the form "<package>:<salt>"; only the package part is used for the lookup.
        val parts = storageKey?.split(":")
        val storedPackageName = parts?.first()
        val store = PreferenceStore(storedPackageName!!, "")
        // Blocks the calling thread until the stored value is read.
        val validationPass = runBlocking {
            store.fetch().read<String>().toString()
        }
        // Regenerating here replaces apiPass as a side effect, whatever the comparison below
        // returns.
        if (packageName != null) {
            generateApiPass(packageName)
        }
        return encodedApiKey == validationPass
    }
    fun resolveKey(packageName: String?): String {
        val store = PreferenceStore(packageName!!, "")
        return runBlocking {
            store.fetch().read<String>().toString()
        }
    }

    fun encode(apiKey: String?, packageName: String?): String? {
        if (packageName == null)
            return null
        val salt = getOrCreateSalt(packageName)
        // The digest of "<package>:<salt>" is written under the salt name and maps back to the
        // package under its own name, so either side can be resolved.
        val storageKey = "$packageName:$salt"
        val encodedKey = CryptoHelper.digest(storageKey)
        val saltStore = PreferenceStore(salt, "")
        runBlocking { saltStore.store(encodedKey!!) }
        val keyStore = PreferenceStore(encodedKey!!, "")
        runBlocking { keyStore.store(packageName) }
        return encodedKey
    }
    fun getOrCreateSalt(packageName: String): String {
        val store = PreferenceStore(packageName, "")
        val salt = runBlocking {
            store.fetch().read<String>().toString()
        }
        // An empty stored value means no salt yet; a fresh UUID is saved so later calls reuse it.
        if (salt != "") {
            return salt
        } else {
            val newSalt = UUID.randomUUID().toString()
            runBlocking { store.store(newSalt) }
            return newSalt
        }
    }
    fun generateApiPass(packageName: String): String {
        val securePass = runBlocking { generateSecurePass() }
        this.apiPass = securePass
        return try {
            CryptoHelper.sign(packageName, securePass!!)
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException("Failed to generate newApiPass: ${e.message}", e)
        } catch (e: InvalidKeyException) {
            throw RuntimeException("Failed to generate newApiPas: ${e.message}", e)
        }
    }
    suspend fun generateSecurePass(): String? {
        // Reads the package name from the "package_name" entry, not from the caller.
        val packageName = PreferenceStore("package_name", "").fetch().read<String>().toString()
        return try {
            val securePass = CryptoHelper.derive(packageName)
            this@ApiPassManager.apiPass = securePass
            securePass
        } catch (e: Exception) {
            throw RuntimeException("Failed to generate securePass: ${e.message}", e)
        }
    }
}
