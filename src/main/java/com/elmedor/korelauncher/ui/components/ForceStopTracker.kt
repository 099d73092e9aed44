package com.elmedor.korelauncher.ui.components

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.core.os.HandlerCompat
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Tracks apps that were just force-stopped ("Stop safely" in the app's system info page), so
 * their icons can show the fracture effect ([LocalFracturedPackages]) until they reform.
 */
object ForceStopTracker {

    /** How long an icon stays cracked after its app was stopped. */
    const val FRACTURE_MS = 2_400L

    private val _fractured = MutableStateFlow<Set<String>>(emptySet())
    /** Package names currently shown cracked. */
    val fractured: StateFlow<Set<String>> = _fractured.asStateFlow()

    private val handler = Handler(Looper.getMainLooper())

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The system sends PACKAGE_RESTARTED when all of a package's processes were killed
            // by a force stop; the package is the intent's data.
            val pkg = intent.data?.schemeSpecificPart?.intern() ?: return
            _fractured.value = _fractured.value + pkg
            // A second stop while cracked restarts the timer instead of reforming early.
            handler.removeCallbacksAndMessages(pkg)
            HandlerCompat.postDelayed(handler, { _fractured.value = _fractured.value - pkg }, pkg, FRACTURE_MS)
        }
    }

    /** Starts listening for force stops; called once, from the application's onCreate. */
    fun register(context: Context) {
        val filter = IntentFilter(Intent.ACTION_PACKAGE_RESTARTED).apply { addDataScheme("package") }
        ContextCompat.registerReceiver(
            context.applicationContext, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED,
        )
    }
}
