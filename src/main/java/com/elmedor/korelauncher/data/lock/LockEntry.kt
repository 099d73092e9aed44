/*
 * Per-app lock choice: the master credential or its own custom one.
 */
package com.elmedor.korelauncher.data.lock

data class LockEntry(
    val usesMaster: Boolean,
    val custom: LockCredential?,
)
