package com.elmedor.korelauncher

import android.content.Intent
import android.os.Build
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.lifecycle.ViewModelProvider
import com.elmedor.korelauncher.ui.LauncherViewModel

class MainActivity : androidx.fragment.app.FragmentActivity() {

    /**
     * Forwards the navigation and scroll-to-page extras of [intent] to the activity's
     * [LauncherViewModel]. The scroll extra is consumed and delivered on the next frame.
     */
    private fun handleNavIntent(intent: Intent?) {
        // This extra stays on the intent, so a recreated activity repeats the request; only the
        // scroll extra is consumed.
        intent?.getStringExtra(EXTRA_NAV)?.let { screen ->
            // Failing to navigate is better than crashing on launch.
            runCatching {
                ViewModelProvider(this)[LauncherViewModel::class.java].requestNav(screen)
            }
        }
        // Removed before use so a later recreation with the same intent does not scroll again.
        intent?.getStringExtra(EXTRA_SCROLL_TO_PAGE)?.let { app ->
            intent.removeExtra(EXTRA_SCROLL_TO_PAGE)
            window.decorView.post {
                runCatching {
                    ViewModelProvider(this)[LauncherViewModel::class.java].requestScrollToPage(app)
                }
            }
        }
    }

    /** Picks the highest refresh rate mode at the current resolution, if it beats the current one. */
    private fun requestHighRefreshRate() {
        val display = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            display
        } else @Suppress("DEPRECATION") windowManager.defaultDisplay
        // Without a current mode there is nothing to compare against, so the window is left
        // unchanged.
        val current = display?.mode ?: return
        // Only modes with the current physical size count, so raising the refresh rate never
        // changes the resolution.
        val highest = display.supportedModes
            ?.filter { it.physicalWidth == current.physicalWidth && it.physicalHeight == current.physicalHeight }
            ?.maxByOrNull { it.refreshRate } ?: return
        // The 0.1 Hz margin ignores near-equal rates: 60.05 over 60.0 is skipped, while 90.0 over
        // 60.0 is applied.
        if (highest.refreshRate > current.refreshRate + 0.1f) {
            val layout = window.attributes
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                layout.preferredRefreshRate = highest.refreshRate
            } else {
                layout.preferredDisplayModeId = highest.modeId
            }
            // Changes to the params object take effect only when it is assigned back to the
            // window.
            window.attributes = layout
        }
    }

    /** Applies the persisted app language to this activity's base context. */
    override fun attachBaseContext(newBase: android.content.Context) {
        // The locale must be applied here, before any resources load, so strings resolve in the
        // chosen language.
        super.attachBaseContext(com.elmedor.korelauncher.data.settings.LocaleHelper.wrap(newBase))
    }

    /** Delivers the result of a widget's own configure activity. */
    @Deprecated("Used for the widget configure activity result bridge")
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes are ignored; a cancelled or failed configure is reported as false.
        if (requestCode == KoreApp.WIDGET_CONFIGURE_REQUEST) {
            runCatching {
                ViewModelProvider(this)[LauncherViewModel::class.java]
                    .completeWidgetConfigure(resultCode == RESULT_OK)
            }
        }
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        val scrim = android.graphics.Color.TRANSPARENT
        // The same transparent scrim is used for light and dark bars, so no tint is drawn over the
        // content.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.auto(scrim, scrim),
            navigationBarStyle = SystemBarStyle.auto(scrim, scrim),
        )
        // Prefer the display's highest refresh rate via the window's preferred* attributes.
        requestHighRefreshRate()
        setContent { KoreLauncherApp() }
        handleNavIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps the activity's intent current, so recreation and later reads see the newest one.
        setIntent(intent)
        handleNavIntent(intent)
        // A fresh MAIN launch (e.g. pressing home while another screen is shown) returns to the
        // home screen, unless an explicit EXTRA_NAV request came along with it.
        if (intent.action == Intent.ACTION_MAIN && !intent.hasExtra(EXTRA_NAV)) {
            runCatching {
                ViewModelProvider(this)[LauncherViewModel::class.java].requestNav("home")
            }
        }
    }

    /** Home widgets receive updates only while the activity is started. */
    override fun onStart() {
        super.onStart()
        window.decorView.post {
            runCatching { (application as? KoreApp)?.appWidgetHost?.startListening() }
        }
    }

    override fun onStop() {
        super.onStop()
        // Paired with startListening in onStart, so widgets stop receiving updates while the
        // activity is stopped.
        runCatching { (application as? KoreApp)?.appWidgetHost?.stopListening() }
    }

    companion object {
        /** Intent extra: which top-level screen to navigate to. */
        const val EXTRA_NAV = "kore_nav"

        /** Intent extra: which home page to scroll the pager to. */
        const val EXTRA_SCROLL_TO_PAGE = "kore_scroll_to_page"

        /** String values for [EXTRA_NAV]. */
        const val NAV_WIDGET_STUDIO = "widget_studio"
        const val NAV_SETTINGS = "settings"
    }
}
