/*
 * Lock input kinds, each tied to a string resource for its display label.
 */
package com.elmedor.korelauncher.data.lock

import androidx.annotation.StringRes
import com.elmedor.korelauncher.R

enum class LockType(@StringRes val labelRes: Int) {
    PIN(R.string.lock_type_pin),
    PATTERN(R.string.lock_type_pattern),
    PASSWORD(R.string.lock_type_password),
}
