package com.elmedor.korelauncher.data

import android.os.UserHandle
import androidx.compose.ui.graphics.ImageBitmap

/**
 * A launchable application entry.
 */
data class AppInfo(
    val label: String,
    val packageName: String,
    val activityName: String,
    val icon: ImageBitmap?,
    val category: Int = -1,
    val installTime: Long = 0L,
    val monochromeIcon: ImageBitmap? = null,
    /** Owning user, if any. */
    val user: UserHandle? = null,
    /** User serial used in [key] (0 = no user suffix). */
    val userSerial: Long = 0L,
) {
    /** Key: package/activity, suffixed with the user serial when it is not 0. */
    val key: String get() = keyOf(packageName, activityName, userSerial)

    companion object {
        // Serial 0 adds no suffix: keyOf("a.b", "a.b.Main", 0) gives "a.b/a.b.Main", while serial
        // 10 gives "a.b/a.b.Main#u10", keeping keys distinct per user.
        fun keyOf(packageName: String, activityName: String, userSerial: Long): String =
            if (userSerial == 0L) "$packageName/$activityName" else "$packageName/$activityName#u$userSerial"
    }
}
