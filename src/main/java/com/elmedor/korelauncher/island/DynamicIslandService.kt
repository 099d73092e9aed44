/*
 * Runs a floating overlay window that hosts the Compose DynamicIsland above other apps and turns
 * text typed into it into actions. The service acts as its own lifecycle, view model store and
 * saved state owner, so the ComposeView can compose in a window that no activity owns. onCreate
 * attaches saved state, marks the lifecycle created, adds the overlay, starts watching settings,
 * and only then moves to started and resumed; onDestroy unwinds these steps. A single shared
 * layoutParams is changed in place by the drag handler, the settings collector and the focus
 * toggle, and each of them pushes it with updateViewLayout. Drag positions are saved to settings
 * in dp, and the settings collector turns them back into pixels.
 */
package com.elmedor.korelauncher.island

import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowInsets
import android.view.WindowManager
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeViewModelStoreOwner
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import com.elmedor.korelauncher.KoreApp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.intelligence.KorePillEngine
import com.elmedor.korelauncher.data.intelligence.ReminderScheduler
import com.elmedor.korelauncher.data.settings.LauncherSettings
import com.elmedor.korelauncher.ui.components.LocalLiquidGlass
import com.elmedor.korelauncher.ui.island.DynamicIsland
import com.elmedor.korelauncher.ui.theme.KoreTheme
import com.elmedor.korelauncher.ui.theme.interFamily
import com.elmedor.korelauncher.ui.theme.KoreDarkColors
import com.elmedor.korelauncher.ui.theme.koreTypography
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first
import kotlin.math.abs

/**
 * The ComposeView's view tree needs lifecycle, view model store and saved state owners, and a
 * Service has none of them, so this class provides all three itself.
 */
class DynamicIslandService : Service(), LifecycleOwner, ViewModelStoreOwner, SavedStateRegistryOwner {

    private val lifecycleRegistry = LifecycleRegistry(this)
    private val store = ViewModelStore()
    private val savedStateController = SavedStateRegistryController.create(this)
    /**
     * Main.immediate keeps the settings collection and writes on the main thread, where the
     * WindowManager calls happen. SupervisorJob keeps one failed child from cancelling the others.
     * The scope is cancelled in onDestroy.
     */
    private val scope = CoroutineScope(Dispatchers.Main.immediate + SupervisorJob())

    private lateinit var windowManager: WindowManager
    private var composeView: ComposeView? = null
    /**
     * This one instance is created on first use and then changed in place by dragging, by settings
     * updates and by focus changes.
     */
    private val layoutParams by lazy { buildParams() }

    override val lifecycle: Lifecycle get() = lifecycleRegistry
    override val viewModelStore: ViewModelStore get() = store
    override val savedStateRegistry: SavedStateRegistry get() = savedStateController.savedStateRegistry

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // The registry must be attached before it is restored and before the lifecycle leaves
        // INITIALIZED. It is restored from null because the service has no saved bundle.
        savedStateController.performAttach()
        savedStateController.performRestore(null)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // If the overlay permission is missing, composeView stays null, and the null checks in
        // observeSettings and setWindowFocusable skip the window updates.
        addOverlay()
        observeSettings()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    /**
     * START_STICKY lets the system recreate the service after a kill, and onCreate then adds the
     * overlay again.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    override fun onDestroy() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        // The scope is cancelled before the view is removed, so the settings collector cannot
        // update the layout of a removed view.
        scope.cancel()
        // runCatching also covers a view whose addView failed and so was never attached.
        composeView?.let { runCatching { windowManager.removeView(it) } }
        composeView = null
        store.clear()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        super.onDestroy()
    }

    private fun addOverlay() {
        if (!Settings.canDrawOverlays(this)) {
            stopSelf()
            return
        }
        val app = applicationContext as KoreApp
        val view = ComposeView(this).apply {
            setViewTreeLifecycleOwner(this@DynamicIslandService)
            setViewTreeViewModelStoreOwner(this@DynamicIslandService)
            setViewTreeSavedStateRegistryOwner(this@DynamicIslandService)
            // The composition is disposed when this service's lifecycle reaches ON_DESTROY in
            // onDestroy.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // Default LauncherSettings are used until the repository's first value arrives.
                val settings by app.settingsRepository.settings.collectAsState(LauncherSettings())
                KoreTheme(
                    colors = KoreDarkColors.copy(accent = settings.accent.dark),
                    typography = koreTypography(interFamily, settings.fontScale),
                ) {
                    // LocalLiquidGlass is given the inverse of islandFrosted.
                    CompositionLocalProvider(LocalLiquidGlass provides !settings.islandFrosted) {
                        Box(contentAlignment = Alignment.TopStart) {
                            // onFocusableChange goes to setWindowFocusable, because the window
                            // takes key input only while FLAG_NOT_FOCUSABLE is cleared.
                            DynamicIsland(
                                signals = app.dynamicIslandController.signals,
                                animation = settings.islandAnimation,
                                sizeScale = settings.islandScale,
                                widthScale = settings.islandWidthScale,
                                heightScale = settings.islandHeightScale,
                                inOverlay = true,
                                notchMode = settings.islandNotchMode,
                                frosted = settings.islandFrosted,
                                autoHide = settings.islandAutoHide,
                                onToggleTorch = { app.dynamicIslandController.setTorch(!app.dynamicIslandController.torchOn) },
                                onSubmitQuery = { q -> runPillCommand(app, q) },
                                onFocusableChange = { focusable -> setWindowFocusable(focusable) },
                            )
                        }
                    }
                }
            }
        }
        composeView = view
        attachDragHandler(view)
        // If addView fails, composeView still holds the view, so the later updateViewLayout calls
        // fail and runCatching swallows them.
        runCatching { windowManager.addView(view, layoutParams) }
    }

    private fun attachDragHandler(view: View) {
        // The gesture becomes a drag only after it moves past this many pixels.
        val slop = ViewConfiguration.get(this).scaledTouchSlop
        val density = resources.displayMetrics.density
        var downRawX = 0f
        var downRawY = 0f
        var startX = 0
        var startY = 0
        var dragging = false
        view.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    dragging = false
                    downRawX = event.rawX
                    downRawY = event.rawY
                    startX = layoutParams.x
                    startY = layoutParams.y
                    // Returning true on DOWN keeps the later MOVE and UP events coming to this
                    // listener, so the gesture can become a drag.
                    true
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = event.rawX - downRawX
                    val dy = event.rawY - downRawY
                    // The offset is measured from the down point, not from where the slop was
                    // crossed. With a slop of 24 px, a move of 10 px is not a drag, and a later
                    // move of 30 px starts one and shifts the window by the full 30 px.
                    if (!dragging && (abs(dx) > slop || abs(dy) > slop)) dragging = true
                    if (dragging) {
                        layoutParams.x = startX + dx.toInt()
                        layoutParams.y = startY + dy.toInt()
                        runCatching { windowManager.updateViewLayout(view, layoutParams) }
                        true
                    } else false
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if (dragging) {
                        // Persist the offsets in dp, y measured from below the status bar.
                        val app = applicationContext as KoreApp
                        // Because the gravity includes CENTER_HORIZONTAL, x is an offset from the
                        // screen's horizontal centre, so 0 means centred.
                        val dx = layoutParams.x / density
                        // Worked example: y = 300 px, status bar = 72 px, density = 3 gives (300 -
                        // 72) / 3 = 76 dp. The value is then clamped to the range -160 to 1400 dp.
                        val dy = (layoutParams.y - statusBarHeightPx()) / density
                        val clampedY = dy.coerceIn(-160f, 1400f)
                        // Saving changes the settings flow, so observeSettings rebuilds the same
                        // position from the dp values and sets it again.
                        scope.launch {
                            app.settingsRepository.setIslandOffsetX(dx)
                            app.settingsRepository.setIslandOffsetY(clampedY)
                        }
                        dragging = false
                        true
                    } else false
                }
                else -> false
            }
        }
    }

    private fun baseFlags(focusable: Boolean): Int {
        // Only the focus bit changes between calls. FLAG_NOT_TOUCH_MODAL lets touches outside the
        // window reach the windows below it.
        val focus = if (focusable) 0 else WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        // LAYOUT_IN_SCREEN | LAYOUT_NO_LIMITS | NOT_TOUCH_MODAL, plus focus toggling.
        return focus or
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
    }

    /**
     * With WRAP_CONTENT the window is only as large as the island content, and it starts
     * non-focusable.
     */
    private fun buildParams(): WindowManager.LayoutParams =
        WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            baseFlags(false),
            PixelFormat.TRANSLUCENT,
        ).apply {
            // With this gravity, y counts down from the top of the screen.
            gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            // The real position is applied from the saved offsets in observeSettings.
            y = 0
        }

    // Status bar (or top cutout) height in px, falling back to the system dimen or 24dp.
    private fun statusBarHeightPx(): Int {
        // On Android R and later the insets come from the current window metrics. A failure, or a
        // top inset of 0, falls through to the resource lookup below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            runCatching {
                val insets = windowManager.currentWindowMetrics.windowInsets
                    .getInsetsIgnoringVisibility(WindowInsets.Type.statusBars() or WindowInsets.Type.displayCutout())
                if (insets.top > 0) return insets.top
            }
        }
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        // Worked example of the fallback: at density 2.75, 24 dp becomes 66 px.
        return if (id > 0) resources.getDimensionPixelSize(id) else (24 * resources.displayMetrics.density).toInt()
    }

    /**
     * Repositions the overlay window whenever the settings change. Offsets are stored
     * in dp and converted with the current display density; notch mode pins the
     * island to the top centre.
     */
    private fun observeSettings() {
        val app = applicationContext as KoreApp
        scope.launch {
            app.settingsRepository.settings.collect { s ->
                val density = resources.displayMetrics.density
                // Worked example: offsetX = -20 dp and offsetY = 10 dp at density 3 with a 72 px
                // status bar give x = -60 and y = 72 + 30 = 102. Notch mode ignores both offsets
                // and uses 0, 0.
                layoutParams.x = if (s.islandNotchMode) 0 else (s.islandOffsetX * density).toInt()
                layoutParams.y = if (s.islandNotchMode) 0 else statusBarHeightPx() + (s.islandOffsetY * density).toInt()
                composeView?.let { runCatching { windowManager.updateViewLayout(it, layoutParams) } }
            }
        }
    }

    private fun setWindowFocusable(focusable: Boolean) {
        // All the flags are rebuilt from baseFlags, so the window's flags differ only in
        // FLAG_NOT_FOCUSABLE.
        layoutParams.flags = baseFlags(focusable)
        composeView?.let { runCatching { windowManager.updateViewLayout(it, layoutParams) } }
    }

    companion object {
        fun start(context: Context) {
            // Without the overlay permission this returns without starting the service, which is
            // the same check addOverlay makes.
            if (!Settings.canDrawOverlays(context)) return
            context.startService(Intent(context, DynamicIslandService::class.java))
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, DynamicIslandService::class.java))
        }
    }
}

/**
 * Runs a Pill command typed into the island (the overlay's, or the launcher's through the view
 * model) and returns the reply text the island shows in place.
 */
internal suspend fun runPillCommand(app: KoreApp, query: String): String {
    // This reads a snapshot of the app list at the time of the call, not a live subscription.
    val apps = app.appRepository.apps.value
    val appLabels = apps.map { it.label }
    val settings = app.settingsRepository.settings.first()
    // The assistant is one of the AI features the Kore Intelligence switch turns on.
    if (!settings.coreIntelligenceEnabled) return app.getString(R.string.assistant_off)
    return when (val r = KorePillEngine.interpret(app, query, appLabels, settings.aiApiKey)) {
        is KorePillEngine.PillResult.OpenApp -> {
            val q = r.label.trim().lowercase()
            // An exact case-insensitive label wins first, and a substring match is tried only if
            // there is none. For example, "Maps" finds "Google Maps" only through the second
            // search, and within each search the first app in list order wins.
            val match = apps.firstOrNull { it.label.equals(r.label, ignoreCase = true) }
                ?: apps.firstOrNull { it.label.lowercase().contains(q) }
            if (match != null) {
                app.appRepository.launchApp(match)
                "Opening ${match.label}"
            } else {
                app.getString(R.string.assistant_app_not_found, r.label)
            }
        }
        is KorePillEngine.PillResult.Answer -> r.text
        is KorePillEngine.PillResult.Reminder -> {
            // The reminder is scheduled at the engine's trigger time, and the engine's own
            // confirmation text is what the island shows.
            ReminderScheduler.schedule(app, r.text, r.triggerAtMs)
            r.answer
        }
        is KorePillEngine.PillResult.Error -> r.message
    }
}
