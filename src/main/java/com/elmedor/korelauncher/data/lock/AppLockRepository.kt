/*
 * Keeps app lock settings in one Preferences DataStore under three keys: a master credential
 * string, one string that packs every per-app lock, and a flag for locking hidden apps. Each
 * mutator works inside a single edit call. It decodes the stored locks string into a map, changes
 * that map and writes it back, so the read and the write happen in one transaction. Credentials
 * are stored as salted SHA-256 hashes. The state flow decodes all three keys on every emission and
 * skips records it cannot parse instead of failing.
 */
package com.elmedor.korelauncher.data.lock

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.elmedor.korelauncher.data.safeData
import java.security.MessageDigest
import java.security.SecureRandom
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Preferences store holding the app lock data: the one lock store. */
private val Context.lockDataStore: DataStore<Preferences> by preferencesDataStore(name = "app_lock")

class AppLockRepository(private val context: Context) {

    // If a key is absent, the state has a null master, an empty lock map or a false flag.
    val state: Flow<AppLockState> = context.lockDataStore.safeData.map { prefs ->
        AppLockState(
            master = decodeCredential(prefs[Keys.MASTER]),
            locks = decodeLocks(prefs[Keys.LOCKS]),
            hiddenAppsLocked = prefs[Keys.HIDDEN_APPS_LOCKED] ?: false
        )
    }

    // Each call creates a new salt and replaces the old master. Entries locked with usesMaster
    // store no credential of their own, so they follow the new master.
    suspend fun setMaster(type: LockType, secret: String): Preferences {
        return context.lockDataStore.edit { it[Keys.MASTER] = encodeCredential(makeCredential(type, secret)) }
    }

    /** Locks an app with its own credential, hashed exactly like the master. */
    suspend fun lockWithCustom(appKey: String, type: LockType, secret: String): Preferences {
        return context.lockDataStore.edit { prefs ->
            val locks = decodeLocks(prefs[Keys.LOCKS]).toMutableMap()
            // Assigning to the map replaces any earlier entry for appKey, whether it used the
            // master or a custom credential.
            locks[appKey] = LockEntry(
                usesMaster = false,
                custom = makeCredential(type, secret)
            )
            prefs[Keys.LOCKS] = encodeLocks(locks)
        }
    }

    /** Locks an app that uses the one master lock — no custom credential. */
    suspend fun lockWithMaster(appKey: String): Preferences {
        return context.lockDataStore.edit { prefs ->
            val locks = decodeLocks(prefs[Keys.LOCKS]).toMutableMap()
            locks[appKey] = LockEntry(usesMaster = true, custom = null)
            prefs[Keys.LOCKS] = encodeLocks(locks)
        }
    }

    /** Removes the lock entry of the app. */
    suspend fun unlock(appKey: String): Preferences {
        return context.lockDataStore.edit { prefs ->
            val locks = decodeLocks(prefs[Keys.LOCKS]).toMutableMap()
            // Removing a key that is not there changes nothing, but the locks string is still
            // encoded and written.
            locks.remove(appKey)
            prefs[Keys.LOCKS] = encodeLocks(locks)
        }
    }

    suspend fun setHiddenAppsLocked(locked: Boolean): Preferences {
        return context.lockDataStore.edit { prefs ->
            // Enabling the flag is only stored when a master credential exists.
            if (locked && decodeCredential(prefs[Keys.MASTER]) == null) return@edit
            // Setting the flag to false is written whether or not a master exists.
            prefs[Keys.HIDDEN_APPS_LOCKED] = locked
        }
    }

    // ---- encoding ----

    private fun makeCredential(type: LockType, secret: String): LockCredential {
        // Every credential gets its own random salt, so the same secret stored twice produces two
        // different hashes.
        val salt = randomSalt()
        return LockCredential(type, salt, hash(secret, salt))
    }

    private fun randomSalt(): String {
        // The 16 random bytes become a salt of 32 lowercase hex characters.
        val bytes = ByteArray(16)
        SecureRandom().nextBytes(bytes)
        return bytes.toHex()
    }

    private fun encodeCredential(c: LockCredential) = "${c.type.name}$F${c.salt}$F${c.hash}"

    private fun decodeCredential(raw: String?): LockCredential? {
        if (raw.isNullOrBlank()) return null
        val parts = raw.split(F)
        // Any part count other than three means no master is reported, and then the hidden-apps
        // flag cannot be turned on.
        if (parts.size != 3) return null
        val type = runCatching { LockType.valueOf(parts[0]) }.getOrNull() ?: return null
        return LockCredential(type, parts[1], parts[2])
    }

    private fun encodeLocks(locks: Map<String, LockEntry>): String =
        locks.entries.joinToString(ENTRY_SEP) { (appKey, entry) ->
            val custom = entry.custom
            // An entry that has usesMaster false but no custom credential is written as a master
            // lock.
            if (entry.usesMaster || custom == null) {
                "$appKey${P}M"
            } else {
                "$appKey${P}C${P}${custom.type.name}${P}${custom.salt}${P}${custom.hash}"
            }
        }

    private fun decodeLocks(raw: String?): Map<String, LockEntry> {
        if (raw.isNullOrBlank()) return emptyMap()
        // LinkedHashMap keeps the stored order of the records. If an appKey appears twice, the
        // later record wins.
        val result = LinkedHashMap<String, LockEntry>()
        for (record in raw.split(ENTRY_SEP)) {
            if (record.isBlank()) continue
            val parts = record.split(P)
            val appKey = parts.getOrNull(0) ?: continue
            // A record whose marker is neither M nor C is skipped.
            when (parts.getOrNull(1)) {
                "M" -> result[appKey] = LockEntry(usesMaster = true, custom = null)
                "C" -> {
                    // A record whose type name is not a LockType constant is dropped without an
                    // error.
                    val type = runCatching { LockType.valueOf(parts[2]) }.getOrNull() ?: continue
                    result[appKey] = LockEntry(
                        usesMaster = false,
                        custom = LockCredential(type, parts[3], parts[4])
                    )
                }
            }
        }
        return result
    }

    private object Keys {
        val MASTER = stringPreferencesKey("master_credential")
        val LOCKS = stringPreferencesKey("app_locks")
        val HIDDEN_APPS_LOCKED = booleanPreferencesKey("hidden_apps_locked")
    }

    companion object {
        // Field / part / entry separators.
        private const val F = "\u0001"
        private const val P = "\u0003"
        private const val ENTRY_SEP = "\u0002"

        /** sha256(salt + secret) as lowercase hex. */
        fun hash(secret: String, salt: String): String {
            // The salt string comes before the secret, and both are encoded as UTF-8 before
            // hashing.
            val digest = MessageDigest.getInstance("SHA-256")
                .digest((salt + secret).toByteArray(Charsets.UTF_8))
            return digest.toHex()
        }

        /**
         * The salt is read from the stored credential, so the entered secret is hashed exactly as
         * it was when the credential was created.
         */
        fun matches(credential: LockCredential, secret: String): Boolean =
            hash(secret, credential.salt) == credential.hash

        /**
         * Each byte, including negative ones, becomes exactly two lowercase hex digits; for
         * example, -1 becomes ff.
         */
        private fun ByteArray.toHex() = joinToString("") { "%02x".format(it) }
    }
}
