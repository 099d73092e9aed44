/*
 * Holds app lock settings: an optional master credential and per-app lock entries keyed by app
 * key.
 */
package com.elmedor.korelauncher.data.lock

data class AppLockState(
    val master: LockCredential? = null,
    val locks: Map<String, LockEntry> = emptyMap(),
    val hiddenAppsLocked: Boolean = false,
) {
    val hasMaster: Boolean get() = master != null
    val lockedKeys: Set<String> get() = locks.keys

    /** The credential guarding [appKey], or null when it's unlocked. */
    fun credentialFor(appKey: String): LockCredential? {
        val entry = locks[appKey] ?: return null
        // With usesMaster but no master set, this also returns null.
        return if (entry.usesMaster) master else entry.custom
    }
}
