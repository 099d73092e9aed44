package com.elmedor.korelauncher.data

import android.app.ActivityOptions
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherApps
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.os.UserHandle
import android.os.UserManager
import android.provider.Settings
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import com.elmedor.korelauncher.data.icons.IconPackManager
import com.elmedor.korelauncher.data.icons.LoadedIconPack
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Loads the installed-app catalog across the user's profiles and listens for
 * [LauncherApps] package callbacks to reload whenever an app is added, removed or
 * changed. Also launches apps, app pairs and shortcuts.
 */
class AppRepository(
    private val context: Context,
    private val scope: CoroutineScope,
) {

    private val launcherApps = ContextCompat.getSystemService(context, LauncherApps::class.java)
    private val userManager = ContextCompat.getSystemService(context, UserManager::class.java)
    private val user: UserHandle = Process.myUserHandle()

    private val iconPackManager = IconPackManager(context)

    private val _apps = MutableStateFlow<List<AppInfo>>(emptyList())
    val apps = _apps.asStateFlow()

    /** Serializes [loadFromSystem] + [_apps] publish across reloads. */
    private val reloadMutex = Mutex()

    /** Emits keys of newly added apps after a debounced reload. */
    private val _packageAddedKeys = MutableSharedFlow<List<String>>(extraBufferCapacity = 8)
    val packageAddedKeys = _packageAddedKeys.asSharedFlow()

    /**
     * Dark icon-pack variants and the themed-icon toggle. Read from the IO reload
     * worker, hence [Volatile].
     */
    @Volatile private var darkIcons = false
    @Volatile private var themedIcons = false

    /**
     * Active third-party icon pack (null = system icons). [iconPack] and [themedIcons]
     * are written and read from different threads, so they're [Volatile] for
     * cross-thread visibility; each update publishes via [reload].
     */
    @Volatile private var iconPack: LoadedIconPack? = null

    /** Memoised [previewGlyphMask] result. */
    @Volatile private var cachedPreviewMask: ImageBitmap? = null

    private val packageCallback = object : LauncherApps.Callback() {
        override fun onPackageRemoved(packageName: String?, user: UserHandle?) =
            scheduleReload(touched = packageName)

        override fun onPackageAdded(packageName: String?, user: UserHandle?) =
            scheduleReload(addedPackage = packageName, addedUser = user, touched = packageName)

        override fun onPackageChanged(packageName: String?, user: UserHandle?) =
            scheduleReload(touched = packageName)

        override fun onPackagesAvailable(packageNames: Array<out String>?, user: UserHandle?, replacing: Boolean) =
            scheduleReload(touchedMany = packageNames)

        override fun onPackagesUnavailable(packageNames: Array<out String>?, user: UserHandle?, replacing: Boolean) =
            scheduleReload(touchedMany = packageNames)
    }

    init {
        launcherApps?.registerCallback(packageCallback)
        scope.launch { loadAndPublish() }
    }

    // --- debounced, additive reload -------------------------------------------------
    //
    // Package callbacks can arrive in bursts. Coalesce them into one reload per quiet
    // window, and on a narrow touched-set rather than the whole catalog.

    private val reloadDebounceMs = 300L
    private val pendingTouched = Collections.synchronizedSet(mutableSetOf<String>())
    private val pendingAdded = Collections.synchronizedSet(mutableSetOf<String>())
    @Volatile private var pendingAddedUser: UserHandle? = null
    private var pendingReload: Job? = null

    /** Per-package install/update timestamps, cached across reloads. */
    private val packageTimes = ConcurrentHashMap<String, PackageTimes>()

    private fun scheduleReload(
        addedPackage: String? = null,
        addedUser: UserHandle? = null,
        touched: String? = null,
        touchedMany: Array<out String>? = null,
    ) {
        touched?.takeIf { it.isNotBlank() }?.let { pendingTouched.add(it) }
        touchedMany?.filterNotNull()?.forEach { if (it.isNotBlank()) pendingTouched.add(it) }
        if (!addedPackage.isNullOrBlank()) {
            pendingAdded.add(addedPackage)
            // Only the latest added user is kept for a window. If apps are added in two profiles
            // within one window, new-app keys are emitted only for the last one's user.
            pendingAddedUser = addedUser
        }

        // Cancelling the previous job restarts the 300 ms window. A steady stream of callbacks
        // keeps pushing the reload back, and it runs once they have been quiet for 300 ms.
        pendingReload?.cancel()
        val window = scope.launch { delay(reloadDebounceMs) }
        pendingReload = window
        scope.launch {
            window.join()
            if (window.isCancelled) return@launch
            // The snapshots are taken only after the 300 ms quiet window, so every callback that
            // arrived during the burst is included in this one reload.
            val touchedSnapshot = synchronized(pendingTouched) { pendingTouched.toSet() }
            val addedSnapshot = synchronized(pendingAdded) { pendingAdded.toSet() }
            val addedUserSnapshot = pendingAddedUser
            pendingTouched.clear(); pendingAdded.clear(); pendingAddedUser = null

            // An empty touched set becomes null, which forces a full rebuild rather than reusing
            // every cached row.
            val final = loadAndPublish(touchedSnapshot.takeIf { it.isNotEmpty() })

            if (addedSnapshot.isNotEmpty()) {
                // A null user from the callback is treated as this process's own user.
                val expectedUser = addedUserSnapshot ?: user
                val newKeys = final
                    .asSequence()
                    .filter { it.packageName in addedSnapshot && (it.user ?: user) == expectedUser }
                    .map { it.key }
                    .distinct()
                    .toList()
                // With extraBufferCapacity 8 and no replay, emit never suspends while nobody
                // collects, and the keys are dropped. It suspends only when a slow collector has
                // left the buffer full.
                if (newKeys.isNotEmpty()) _packageAddedKeys.emit(newKeys)
            }
        }
    }

    // --- build --------------------------------------------------------------------

    /**
     * Rebuild the catalog and publish it in one mutex scope, so an explicit [reload]
     * can't race a package-callback reload and re-publish a stale snapshot.
     */
    private suspend fun loadAndPublish(refreshPackages: Set<String>? = null): List<AppInfo> =
        reloadMutex.withLock {
            val result = loadFromSystem(refreshPackages)
            _apps.value = result
            result
        }

    /**
     * Rebuild the catalog from the system: every launcher activity across the user's
     * profiles, icons badged for managed profiles. Filtered to drop this launcher's
     * own entry, blank labels, and duplicate (package, activity) pairs.
     *
     * [refreshPackages] is a set of package names whose rows may need rebuilding.
     * null = full rebuild.
     */
    private suspend fun loadFromSystem(refreshPackages: Set<String>? = null): List<AppInfo> =
        withContext(Dispatchers.IO) {
            val apps = launcherApps ?: return@withContext emptyList()

            // Cache lookups build a map from the already-published list. Unchanged
            // packages are reused; changed/added packages build fresh.
            val cachedByKey: Map<String, AppInfo> =
                if (refreshPackages == null) emptyMap()
                else _apps.value.associateBy { it.key }
            // This runs before any row is built because it also refreshes [packageTimes]. A
            // package whose first read fails records (0, 0), so a later successful read flags it
            // stale again.
            val stale: Set<String> =
                if (refreshPackages == null) emptySet() else stalePackages(refreshPackages)

            launchProfiles().asSequence().flatMap { profile ->
                val isPrimary = profile == user
                // The primary profile always uses serial 0. If a managed profile's serial lookup
                // fails or there is no UserManager, it also falls back to 0.
                val serial = if (isPrimary) 0L else runCatching {
                    userManager?.getSerialNumberForUser(profile) ?: 0L
                }.getOrDefault(0L)

                // A profile whose activity list can't be read yields an empty list
                // rather than throwing.
                val activities = runCatching { apps.getActivityList(null, profile) }
                    .getOrDefault(emptyList())

                activities.asSequence().map { info ->
                    val pkg = info.applicationInfo.packageName
                    // The cache is consulted only for partial reloads and only for packages that
                    // are not stale. Any other row is rebuilt from scratch.
                    val cached = if (refreshPackages != null && pkg !in stale) {
                        // The key includes the profile serial, so the same activity in two
                        // profiles maps to two distinct cached rows.
                        cachedByKey[AppInfo.keyOf(pkg, info.componentName.className, if (isPrimary) 0L else serial)]
                    } else null
                    // Cache hit re-emits the stored AppInfo (its ImageBitmap is reused
                    // verbatim — no reallocation). Miss builds fresh.
                    cached ?: buildAppInfo(info, profile, isPrimary, serial)
                }
            }
                // Drop this launcher's own MainActivity so it can't appear in its own list.
                .filterNot { it.packageName == context.packageName &&
                    it.activityName.endsWith("MainActivity") }
                .filter { it.label.isNotBlank() }
                // Multi-activity apps can list several launcher entries. Identity is
                // (pkg, activity), not pkg, so only exact duplicates collapse.
                .distinctBy { it.key }
                .sortedBy { it.label.lowercase() }
                .toList()
        }

    /** Build one AppInfo from a LauncherActivityInfo: the icon-pack bitmap or the
     *  system icon, plus the themed mask when themed icons are on. */
    private fun buildAppInfo(
        info: LauncherActivityInfo,
        profile: UserHandle,
        isPrimary: Boolean,
        serial: Long,
    ): AppInfo {
        val appInfo = info.applicationInfo
        // Color icon via icon pack (wins over the system icon), else the system icon
        // badged for managed profiles via PackageManager.
        val packBitmap = iconPack?.iconFor(appInfo.packageName, info.componentName.className, darkIcons)
        // Skip getIcon() for a pack-masked tile: the bitmap wins and the drawable is
        // only needed for the themed mask.
        val raw = if (packBitmap != null && !themedIcons) null
        else runCatching { info.getIcon(0) }.getOrNull()
        // Badging is applied only for non-primary profiles. If badging fails, the unbadged icon is
        // used.
        val drawable = if (!isPrimary && raw != null) {
            runCatching { context.packageManager.getUserBadgedIcon(raw, profile) }.getOrElse { raw }
        } else raw
        val bitmap = packBitmap ?: runCatching { drawable?.toBitmap(ICON_SIZE_PX, ICON_SIZE_PX)?.asImageBitmap() }.getOrNull()
        // The mask is taken from raw, not the badged drawable, so the work badge never enters the
        // glyph.
        val mono = if (themedIcons && raw != null) runCatching { extractMonochromeMask(raw) }.getOrNull() else null
        return AppInfo(
            label = info.label?.toString().orEmpty(),
            packageName = appInfo.packageName,
            activityName = info.componentName.className,
            icon = bitmap,
            category = appInfo.category,
            installTime = packageTimes.getOrPut(appInfo.packageName) {
                readPackageTimes(appInfo.packageName)
            }.firstInstall,
            monochromeIcon = mono,
            user = if (isPrimary) null else profile,
            userSerial = serial,
        )
    }

    /** Render the adaptive icon's monochrome layer (API 33+) or, failing that, its
     *  foreground to a bitmap for the glyph mask; null if neither is available.
     *
     *  A foreground that covers nearly every pixel would put the whole app logo into
     *  the mask instead of just a glyph. When the drawn layer is mostly opaque *and*
     *  the source exposed no real monochrome layer, no mask is returned. Genuine
     *  monochrome layers are always kept as-is. */
    private fun extractMonochromeMask(drawable: Drawable): ImageBitmap? {
        // AdaptiveIconDrawable exists only from API 26, so older devices never get a mask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return null
        val adaptive = drawable as? AdaptiveIconDrawable ?: return null
        val monochrome = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) adaptive.monochrome else null
        val layer = monochrome ?: adaptive.foreground ?: return null
        val bmp = Bitmap.createBitmap(ICON_SIZE_PX, ICON_SIZE_PX, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        // Oversize by the adaptive icons' 1/6 safe-zone margin so a glyph fitted to the
        // inner 2/3 still fills the shell's full bounding box instead of shrinking it.
        val pad = ICON_SIZE_PX * 0.25f
        layer.setBounds(-pad.toInt(), -pad.toInt(),
            (ICON_SIZE_PX + pad).toInt(), (ICON_SIZE_PX + pad).toInt())
        layer.draw(canvas)
        // Genuine monochrome layers are always kept, whatever they look like.
        if (monochrome == null && isFullBleed(bmp)) return null
        return bmp.asImageBitmap()
    }

    // Sparse-sampled (stride 8) so the heuristic stays cheap — it runs inside every
    // mask extraction.
    private fun isFullBleed(bmp: Bitmap): Boolean {
        var total = 0
        var opaque = 0
        val step = 8
        // At 144 px with step 8 this gives 18 × 18 = 324 samples. A pixel counts as opaque when
        // its alpha is above 40 out of 255.
        for (y in 0 until bmp.height step step) {
            for (x in 0 until bmp.width step step) {
                total++
                if (((bmp.getPixel(x, y) ushr 24) and 0xFF) > 40) opaque++
            }
        }
        // More than 90 % means at least 292 of the 324 samples are opaque. The total > 0 check
        // prevents dividing by zero for an empty bitmap.
        return total > 0 && opaque.toFloat() / total > 0.9f
    }

    /** All profiles to read launcher activities for: the main user plus any reachable
     *  managed profiles. */
    private fun launchProfiles(): List<UserHandle> {
        val profiles: List<UserHandle> = runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && launcherApps != null) {
                launcherApps.profiles
            } else {
                userManager?.userProfiles
            }
        }.getOrNull() ?: emptyList()
        val list = profiles.toMutableList()
        // Own user is inserted first only when the system list omitted it, so a failed profile
        // query still reads the primary profile.
        if (user !in list) list.add(0, user)
        return list.ifEmpty { listOf(user) }
    }

    private companion object {
        // Icon raster edge length in pixels.
        const val ICON_SIZE_PX = 144
        // Most shortcuts returned by [getShortcuts].
        const val MAX_SHORTCUTS = 6
        // How many installed apps to rasterize when no catalog icon is available
        // to preview the glyph mask against (see [previewGlyphMask]).
        const val PREVIEW_MASK_SCAN_LIMIT = 12
    }

    /** First install / last update timestamps, from PackageInfo. */
    private class PackageTimes(val firstInstall: Long, val lastUpdate: Long)

    private fun readPackageTimes(pkg: String): PackageTimes = runCatching {
        val pi = context.packageManager.getPackageInfo(pkg, 0)
        PackageTimes(pi.firstInstallTime, pi.lastUpdateTime)
    }.getOrDefault(PackageTimes(0L, 0L))

    /**
     * The packages in [packages] whose rows went stale — changed since the last read,
     * or never cached — and so must be rebuilt. As a side effect it refreshes the
     * cached timestamp for every requested package, including ones that turn out
     * unchanged, so a later dirty event compares against the newest read rather than
     * re-flagging the package across reloads.
     */
    private fun stalePackages(packages: Set<String>): Set<String> {
        val stale = mutableSetOf<String>()
        for (pkg in packages) {
            val fresh = readPackageTimes(pkg)
            // put returns the previous entry, so a package never seen before (null) is always
            // stale.
            val prev = packageTimes.put(pkg, fresh)
            // Only lastUpdate is compared. A change that leaves the update time untouched keeps
            // the cached row.
            if (prev == null || prev.lastUpdate != fresh.lastUpdate) stale += pkg
        }
        return stale
    }

    // --- public surface --------------------------------------------------------------

    /** Re-enumerate and republish the whole catalog. */
    suspend fun reload() { loadAndPublish() }

    /** Select the icon pack's dark variants. Only a change forces a reload, and only
     *  while a pack is active. */
    suspend fun applyDarkIcons(enabled: Boolean) {
        if (darkIcons == enabled) return
        darkIcons = enabled
        // darkIcons is used only through the icon pack, so with system icons there is nothing to
        // redraw.
        if (iconPack != null) reload() // a pack recolors on mode switch
    }

    /** Switch to the icon pack [packageName] (blank == system icons), then force a
     *  reload so every tile picks up the new icons. */
    suspend fun applyIconPack(packageName: String) {
        // Load the pack off the main thread.
        iconPack = if (packageName.isBlank()) null
        else withContext(Dispatchers.IO) { iconPackManager.load(packageName) }
        // The reload happens even when the pack name is unchanged, which rebuilds every row.
        reload()
    }

    /** Toggle themed (monochrome) icons. Only a real change forces a reload. */
    suspend fun applyThemedIcons(enabled: Boolean) {
        if (themedIcons == enabled) return
        themedIcons = enabled
        reload()
    }

    /** Shortcuts for [packageName], ranked and capped. Requires shortcut host
     *  permission (default for the default launcher); returns empty if denied. */
    suspend fun getShortcuts(packageName: String): List<AppShortcut> = withContext(Dispatchers.IO) {
        val apps = launcherApps ?: return@withContext emptyList()
        // Guard the permission check and the whole query so a failure can't crash.
        val hostPermission = runCatching { apps.hasShortcutHostPermission() }.getOrDefault(false)
        // Without host permission the query is never issued, and an empty list is returned.
        if (!hostPermission) return@withContext emptyList()
        runCatching {
            // PINNED | MANIFEST | DYNAMIC — every shortcut the app exposes.
            val query = LauncherApps.ShortcutQuery()
                .setPackage(packageName)
                .setQueryFlags(
                    LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED or
                        LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST or
                        LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC,
                )
            val density = context.resources.displayMetrics.densityDpi
            // Only the current user's shortcuts are queried, even for apps that live in a managed
            // profile.
            apps.getShortcuts(query, user).orEmpty()
                .filter { it.isEnabled }
                .sortedBy { it.rank }
                .take(MAX_SHORTCUTS)
                .map { si ->
                    AppShortcut(
                        id = si.id,
                        packageName = si.`package`,
                        label = (si.longLabel ?: si.shortLabel)?.toString().orEmpty(),
                        icon = runCatching {
                            apps.getShortcutIconDrawable(si, density)
                                ?.toBitmap(ICON_SIZE_PX, ICON_SIZE_PX)?.asImageBitmap()
                        }.getOrNull(),
                    )
                }.filter { it.label.isNotBlank() }
        }.getOrDefault(emptyList())
    }

    /** Launch an app in its profile, with [sourceBounds] (the tile's rect) as the
     *  launch origin. Falls back to plain intents if LauncherApps can't start it. */
    fun launchApp(
        app: AppInfo,
        sourceBounds: Rect? = null,
        options: Bundle? = null,
    ) {
        val component = ComponentName(app.packageName, app.activityName)
        val target = app.user ?: user
        // Without explicit options, use the custom open animation.
        val launchOptions = options ?: runCatching {
            ActivityOptions.makeCustomAnimation(
                context,
                com.elmedor.korelauncher.R.anim.app_open_enter,
                com.elmedor.korelauncher.R.anim.app_open_exit,
            ).toBundle()
        }.getOrNull()
        // A null LauncherApps or any exception both count as not started, and either one triggers
        // the intent fallbacks.
        val started = launcherApps?.runCatching {
            startMainActivity(component, target, sourceBounds, launchOptions)
        }?.isSuccess == true
        // Both fallback intents are started in this process's own user, not in app.user.
        if (!started) {
            // Fallback: a resolved MAIN/LAUNCHER intent.
            val intent = Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(component)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .apply { this.sourceBounds = sourceBounds }
            // Keep the open animation on the fallback paths too.
            if (!runCatching { context.startActivity(intent, launchOptions) }.isSuccess) {
                // This last resort uses the package's default launch activity, which may differ
                // from app.activityName.
                context.packageManager.getLaunchIntentForPackage(app.packageName)
                    ?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    ?.apply { this.sourceBounds = sourceBounds }
                    ?.let { runCatching { context.startActivity(it, launchOptions) } }
            }
        }
    }

    /** Launch [first], then shortly after launch [second] into the adjacent slot for
     *  split-screen. Never throws. */
    fun launchPair(first: AppInfo, second: AppInfo) {
        val pm = context.packageManager
        // If the first app has no launch intent, neither app is launched.
        val firstIntent = pm.getLaunchIntentForPackage(first.packageName) ?: return
        firstIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        // A failed first launch is ignored, and the second app is still scheduled.
        runCatching { context.startActivity(firstIntent) }
        // Give the system a beat, then launch the second app adjacent to the first.
        // Timing is best-effort.
        scope.launch {
            // The delay runs in [scope]. If the scope is cancelled within 350 ms, the second
            // launch is dropped.
            kotlinx.coroutines.delay(350)
            pm.getLaunchIntentForPackage(second.packageName)?.let {
                it.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT or
                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                runCatching { context.startActivity(it) }
            }
        }
    }

    /** Uninstall an app via the system dialog. */
    fun requestUninstall(app: AppInfo) {
        val uri = android.net.Uri.parse("package:${app.packageName}")
        val intent = Intent(Intent.ACTION_DELETE, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // startActivity can throw (e.g. ActivityNotFoundException or SecurityException).
        // Degrade to the UNINSTALL_PACKAGE action instead of crashing. Return early on
        // the first success.
        if (runCatching { context.startActivity(intent) }.isSuccess) return
        // EXTRA_RETURN_RESULT is false, so no uninstall result is delivered back.
        Intent(Intent.ACTION_UNINSTALL_PACKAGE, uri)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra(Intent.EXTRA_RETURN_RESULT, false)
            .also { runCatching { context.startActivity(it) } }
    }

    /** Open the system usage-access settings page. */
    fun openUsageSettings(app: AppInfo) {
        val intent = Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // If the settings page can't be opened, fall back to the per-app info page.
        if (!runCatching { context.startActivity(intent) }.isSuccess) openAppInfo(app)
    }

    /**
     * A representative glyph-mask bitmap for previewing themed icons. Prefers any
     * catalog entry's [AppInfo.monochromeIcon]; otherwise rasterizes the themed layer
     * of one of the first installed apps, and memoizes the result.
     */
    suspend fun previewGlyphMask(): ImageBitmap? = withContext(Dispatchers.IO) {
        // Only a non-null result is memoised, so a null preview is recomputed on every call. Later
        // icon-pack or themed-icon changes do not clear the memo.
        cachedPreviewMask?.let { return@withContext it }
        val catalog = _apps.value
        // Catalog rows carry monochromeIcon only when themed icons were on at build time.
        // Otherwise this always goes to the rasterizing path.
        catalog.firstNotNullOfOrNull { it.monochromeIcon }?.also { cachedPreviewMask = it }
            ?: run {
                val pm = context.packageManager
                // At most 12 distinct packages are tried, in the catalog's label order. The first
                // one that yields a mask wins.
                catalog.asSequence()
                    .map { it.packageName }
                    .distinct()
                    .take(PREVIEW_MASK_SCAN_LIMIT)
                    .mapNotNull { pkg ->
                        runCatching { pm.getApplicationIcon(pkg) }.getOrNull()
                            ?.let { runCatching { extractMonochromeMask(it) }.getOrNull() }
                    }
                    .firstOrNull()
                    .also { cachedPreviewMask = it }
            }
    }

    /** Launch a pinned shortcut via LauncherApps. */
    fun startShortcut(shortcut: AppShortcut) {
        val apps = launcherApps ?: return
        runCatching {
            // Shortcuts are started in this process's own user, matching the user queried in
            // getShortcuts.
            apps.startShortcut(shortcut.packageName, shortcut.id, null, null, user)
        }
    }

    /** Open the system app-details page for a package. */
    fun openAppInfo(app: AppInfo) {
        // Prefer the LauncherApps API, which can target a *work-profile* app's own
        // details page. Fall back to the standard intent path on any failure.
        val viaLauncher = app.user != null && launcherApps?.runCatching {
            startAppDetailsActivity(
                ComponentName(app.packageName, app.activityName),
                app.user, null, null,
            )
        }?.isSuccess == true
        if (viaLauncher) return
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            .setData(android.net.Uri.fromParts("package", app.packageName, null))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        runCatching { context.startActivity(intent) }
    }
}
