package com.elmedor.korelauncher.ui.components

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Bundle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Notices apps the user force-stopped, so their icons show the fracture effect
 * ([LocalFracturedPackages]) for the hour after. Android tells a launcher of a force stop only
 * through [ApplicationInfo.FLAG_STOPPED], so the launchable apps are re-read each time one of the
 * launcher's activities resumes, which is where the user comes back to after stopping an app.
 */
object ForceStopTracker {
    private const val FRACTURE_MS = 60L * 60L * 1000L

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val stoppedAt = HashMap<String, Long>()

    // Null until the first scan: apps already stopped then (never launched, or stopped earlier)
    // are the baseline and don't fracture.
    private var lastStopped: Set<String>? = null
    private val _fractured = MutableStateFlow<Set<String>>(emptySet())

    /** Packages force-stopped within the last hour and not started again since. */
    val fractured: StateFlow<Set<String>> = _fractured.asStateFlow()

    /** Starts watching from [app]'s activities; call once from Application.onCreate. */
    fun register(app: Application) {
        val pm = app.packageManager
        scope.launch { scan(pm, System.currentTimeMillis()) }
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                scope.launch { scan(pm, System.currentTimeMillis()) }
            }
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
            override fun onActivityStarted(activity: Activity) = Unit
            override fun onActivityPaused(activity: Activity) = Unit
            override fun onActivityStopped(activity: Activity) = Unit
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
            override fun onActivityDestroyed(activity: Activity) = Unit
        })
    }

    /** Reads which launchable apps are stopped at [now] and updates [fractured]. */
    @Synchronized
    internal fun scan(pm: PackageManager, now: Long) {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val stopped = runCatching { pm.queryIntentActivities(launcher, 0) }.getOrDefault(emptyList())
            .mapNotNull { it.activityInfo?.applicationInfo }
            .filter { it.flags and ApplicationInfo.FLAG_STOPPED != 0 }
            .mapTo(HashSet()) { it.packageName }
        lastStopped?.let { before -> (stopped - before).forEach { stoppedAt[it] = now } }
        lastStopped = stopped
        // An app started again (no longer stopped) reforms at once; the others after the hour.
        stoppedAt.entries.removeAll { (pkg, at) -> pkg !in stopped || now - at >= FRACTURE_MS }
        _fractured.value = stoppedAt.keys.toSet()
    }
}
