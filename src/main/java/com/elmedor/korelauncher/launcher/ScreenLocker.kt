package com.elmedor.korelauncher.launcher

import android.content.Context
import android.widget.Toast
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.accessibility.KoreAccessibilityService

object ScreenLocker {

    /** Locks the screen via the accessibility service. Returns whether it succeeded. */
    fun lock(context: Context): Boolean {
        // On success no toast is shown. On failure the user is told the service is needed.
        if (KoreAccessibilityService.lockScreen()) return true
        Toast.makeText(context, context.getString(R.string.a11y_needs_service), Toast.LENGTH_LONG).show()
        return false
    }
}
