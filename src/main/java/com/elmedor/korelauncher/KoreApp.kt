package com.elmedor.korelauncher

import android.app.Application
import android.os.Build
import com.elmedor.korelauncher.data.AppPairsRepository
import com.elmedor.korelauncher.data.AppRepository
import com.elmedor.korelauncher.data.CountdownRepository
import com.elmedor.korelauncher.data.DashboardRepository
import com.elmedor.korelauncher.data.FreeLayoutRepository
import com.elmedor.korelauncher.data.HomeRepository
import com.elmedor.korelauncher.data.discovery.FeatureDiscoveryRepository
import com.elmedor.korelauncher.data.island.DynamicIslandController
import com.elmedor.korelauncher.data.lock.AppLockRepository
import com.elmedor.korelauncher.data.search.SearchEngine
import com.elmedor.korelauncher.data.settings.SettingsRepository
import com.elmedor.korelauncher.data.widgetstudio.KoreWidgetRepository
import com.elmedor.korelauncher.data.widgetstudio.StepsProvider
import com.elmedor.korelauncher.data.widgetstudio.WeatherRepository
import com.elmedor.korelauncher.ui.components.ForceStopTracker
import kotlinx.coroutines.launch

/**
 * Application object acting as a small manual service locator: repositories and widget
 * infrastructure are created lazily, once, on first access.
 */
class KoreApp : Application(), coil3.SingletonImageLoader.Factory {

    /**
     * App-lifetime scope for long-lived observers. Never cancelled — the process owns this
     * object for its whole life.
     */
    val applicationScope = kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.SupervisorJob())

    /**
     * The shared app scope is passed in so this repository's observers outlive any single
     * activity.
     */
    val appRepository: AppRepository by lazy { AppRepository(this, applicationScope) }
    val settingsRepository: SettingsRepository by lazy { SettingsRepository(this) }
    val homeRepository: HomeRepository by lazy { HomeRepository(this) }
    val freeLayoutRepository: FreeLayoutRepository by lazy { FreeLayoutRepository(this) }
    val searchEngine: SearchEngine by lazy { SearchEngine(this) }
    val dashboardRepository: DashboardRepository by lazy { DashboardRepository(this) }
    val appLockRepository: AppLockRepository by lazy { AppLockRepository(this) }
    val appPairsRepository: AppPairsRepository by lazy { AppPairsRepository(this) }
    val countdownRepository: CountdownRepository by lazy { CountdownRepository(this) }
    val featureDiscoveryRepository: FeatureDiscoveryRepository by lazy { FeatureDiscoveryRepository(this) }
    val appWidgetManager: android.appwidget.AppWidgetManager by lazy { android.appwidget.AppWidgetManager.getInstance(this) }
    /**
     * Widget ids allocated through this host belong to WIDGET_HOST_ID, so the id must stay the
     * same across launches or bound widgets are lost.
     */
    val appWidgetHost: android.appwidget.AppWidgetHost by lazy { android.appwidget.AppWidgetHost(this, WIDGET_HOST_ID) }

    // Kore Widget Studio
    val koreWidgetRepository: KoreWidgetRepository by lazy { KoreWidgetRepository(this) }
    val weatherRepository: WeatherRepository by lazy { WeatherRepository(this) }
    val stepsProvider: StepsProvider by lazy { StepsProvider(this) }
    val dynamicIslandController: DynamicIslandController by lazy { DynamicIslandController(this) }

    val calendarRepository: com.elmedor.korelauncher.data.CalendarRepository by lazy { com.elmedor.korelauncher.data.CalendarRepository(this) }

    /** The currently visible home page index. */
    @Volatile var currentHomePageIndex: Int = 0

    /**
     * Exempts all hidden APIs from the runtime's access restrictions via reflection on
     * `dalvik.system.VMRuntime`. Any failure is silently ignored.
     */
    private fun unlockHiddenApis() {
        // VMRuntime.setHiddenApiExemptions only exists from API 28, when hidden-API restrictions
        // began.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return
        // Any reflection failure leaves the restrictions in place, and startup continues.
        runCatching {
            val forName = Class::class.java.getDeclaredMethod("forName", String::class.java)
            val getDeclaredMethod =
                Class::class.java.getDeclaredMethod("getDeclaredMethod", String::class.java, arrayOf<Class<*>>().javaClass)
            @Suppress("UNCHECKED_CAST")
            val vmRuntimeClass = forName.invoke(null, "dalvik.system.VMRuntime") as Class<Any>
            // A null parameter list selects the no-argument getRuntime; it is static, so it is
            // invoked with a null receiver below.
            val getRuntime = getDeclaredMethod.invoke(vmRuntimeClass, "getRuntime", null) as java.lang.reflect.Method
            val setHiddenApiExemptions = getDeclaredMethod.invoke(
                vmRuntimeClass, "setHiddenApiExemptions", arrayOf(Array<String>::class.java),
            ) as java.lang.reflect.Method
            // Exemptions are signature prefixes; every class descriptor starts with "L", so this
            // one prefix matches all members.
            setHiddenApiExemptions.invoke(getRuntime.invoke(null), arrayOf("L"))
        }
    }

    override fun newImageLoader(context: android.content.Context): coil3.ImageLoader {
        // Animated images: platform decoder on API 28+, GIF decoder below.
        return coil3.ImageLoader.Builder(context)
            .components {
                // AnimatedImageDecoder is built on the platform ImageDecoder, which exists only
                // from API 28.
                if (android.os.Build.VERSION.SDK_INT >= 28) add(coil3.gif.AnimatedImageDecoder.Factory())
                else add(coil3.gif.GifDecoder.Factory())
            }
            .build()
    }

    override fun onCreate() {
        super.onCreate()
        // Runs first, so the components started below already run with the exemptions in place.
        unlockHiddenApis()
        // Reading the property here forces the lazy controller to be created at launch instead of
        // on first use.
        dynamicIslandController.start()
        ForceStopTracker.register(this)
        com.elmedor.korelauncher.ui.home.widgets.KoreWidgetOverrides.init(this)
        // Rebinds the notification badge service on every launch.
        com.elmedor.korelauncher.notif.NotificationBadges.requestRebind(this)
        // The media controls open the user's chosen music app first; they read it outside any
        // composition, so it is kept in step with the saved setting here.
        applicationScope.launch {
            settingsRepository.settings.collect {
                com.elmedor.korelauncher.notif.MediaNowPlaying.preferredApp = it.preferredMusicApp.orEmpty()
            }
        }
    }

    companion object {
        /** Host id for the launcher's AppWidgetHost. */
        const val WIDGET_HOST_ID = 19279

        /** `Activity.startActivityForResult` code for the widget configure flow. */
        const val WIDGET_CONFIGURE_REQUEST = 19280
    }
}
