/*
 * Stores a lock's type with a salt and a hash string.
 */
package com.elmedor.korelauncher.data.lock

data class LockCredential(val type: LockType, val salt: String, val hash: String)
