package com.elmedor.korelauncher

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherApps
import android.os.Process
import android.os.UserHandle
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLauncherApps
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** A launchable activity "<pkg>.Main" of [user], as LauncherApps lists it. */
fun launcherActivity(
    context: Context,
    pkg: String,
    label: String,
    user: UserHandle = Process.myUserHandle(),
    category: Int = ApplicationInfo.CATEGORY_UNDEFINED,
): LauncherActivityInfo {
    val info = ActivityInfo().apply {
        packageName = pkg
        name = "$pkg.Main"
        nonLocalizedLabel = label
        applicationInfo = ApplicationInfo().apply {
            packageName = pkg
            this.category = category
        }
    }
    // The framework builds these from a hidden internal record; the tests do the same.
    val internal = Class.forName("android.content.pm.LauncherActivityInfoInternal")
    val record = ReflectionHelpers.callConstructor(
        internal,
        ClassParameter.from(ActivityInfo::class.java, info),
        ClassParameter.from(Class.forName("android.content.pm.IncrementalStatesInfo"), null),
        ClassParameter.from(UserHandle::class.java, user),
    )
    return ReflectionHelpers.callConstructor(
        LauncherActivityInfo::class.java,
        ClassParameter.from(Context::class.java, context),
        ClassParameter(internal, record),
    )
}

/** Installs [pkg] as a launchable app of this user. */
fun installLauncherApp(context: Context, pkg: String, label: String, category: Int = ApplicationInfo.CATEGORY_UNDEFINED) {
    val me = Process.myUserHandle()
    Shadow.extract<ShadowLauncherApps>(context.getSystemService(LauncherApps::class.java))
        .addActivity(me, launcherActivity(context, pkg, label, me, category))
}

/** The default view-model factory keeps the first test's application; a test that starts the app again resets it. */
fun resetViewModelFactory() =
    ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory::class.java, "_instance", null)

/**
 * Runs [block] on another thread while this (the main) thread keeps its looper turning: the app
 * posts work to the main thread that a store call may wait on.
 */
fun <T> io(block: suspend () -> T): T {
    val result = CompletableFuture<Result<T>>()
    Thread { result.complete(runCatching { runBlocking { block() } }) }.start()
    while (!result.isDone) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    return result.get().getOrThrow()
}
