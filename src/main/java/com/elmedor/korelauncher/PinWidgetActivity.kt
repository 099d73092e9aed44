/*
 * Walks a launcher pin request through user confirmation, widget id allocation, binding, storage
 * and acceptance. onCreate shows the confirmation dialog, and its positive button starts
 * beginPinRequest. That method either binds directly or launches the system bind-consent screen,
 * whose answer comes back through onActivityResult; both paths end in persistAndAccept, which
 * saves the widget through the view model, accepts the request and opens MainActivity.
 * pendingWidgetId is the shared state: zero means nothing is allocated, and every failure path
 * deletes a nonzero id before finishing.
 */
package com.elmedor.korelauncher

import android.app.AlertDialog
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.Context
import android.content.Intent
import android.content.pm.LauncherApps
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.elmedor.korelauncher.data.settings.LocaleHelper
import com.elmedor.korelauncher.ui.LauncherViewModel
import kotlinx.coroutines.launch

/**
 * Handles widget pin requests delivered through [LauncherApps].
 *
 * Asks the user for confirmation, binds a widget id (requesting bind
 * permission if needed), stores the widget and then accepts the pin request
 * with the same id.
 */
class PinWidgetActivity : FragmentActivity() {

    /**
     * Set as soon as an id is allocated and saved across recreation, so a consent flow abandoned
     * midway can still delete the id. It is reset to zero on every exit.
     */
    private var pendingWidgetId = 0

    /**
     * True while the system bind-consent screen is open, so a restored id can be told apart from
     * one whose save was interrupted on the direct-bind path.
     */
    private var awaitingBindConsent = false

    override fun attachBaseContext(newBase: Context) {
        // Every resource this activity loads, including dialog and toast strings, comes from the
        // context returned by LocaleHelper.wrap.
        super.attachBaseContext(LocaleHelper.wrap(newBase))
    }

    @Deprecated("Widget bind-consent result bridge")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the bind-consent result is handled here.
        if (requestCode != BIND_WIDGET_REQUEST) return
        awaitingBindConsent = false
        val appWidgetId = pendingWidgetId
        // A denied consent, or an id lost in the meantime, deletes any allocated id and finishes
        // quietly with no toast.
        if (resultCode != RESULT_OK || appWidgetId == 0) {
            cancelPendingWidget()
            return
        }
        // Needed before calling the API-26 helpers below; onCreate already finishes on older
        // versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            cancelPendingWidget()
            return
        }
        // Only the id and the consent flag survive recreation, so the request and provider info
        // are read again from the intent.
        val request = resolvePinRequest() ?: run {
            cancelPendingWidget(showFailure = true)
            return
        }
        persistAndAccept(request.first, request.second, appWidgetId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            finish()
            return
        }
        // A nonzero restored id means the consent screen is still pending, so the dialog is not
        // shown again and the result will arrive in onActivityResult; otherwise an interrupted
        // save is started again.
        pendingWidgetId = savedInstanceState?.getInt(STATE_WIDGET_ID, 0) ?: 0
        awaitingBindConsent = savedInstanceState?.getBoolean(STATE_AWAITING_BIND, false) ?: false
        if (pendingWidgetId == 0) {
            showPinConfirmation()
        } else if (!awaitingBindConsent) {
            val request = resolvePinRequest()
            if (request == null) {
                cancelPendingWidget(showFailure = true)
            } else {
                persistAndAccept(request.first, request.second, pendingWidgetId)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(STATE_WIDGET_ID, pendingWidgetId)
        outState.putBoolean(STATE_AWAITING_BIND, awaitingBindConsent)
        super.onSaveInstanceState(outState)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun showPinConfirmation() {
        val request = resolvePinRequest() ?: run {
            showFailureAndFinish()
            return
        }
        val (pinRequest, widgetInfo) = request
        // Falls back to the provider class name when the label is missing, blank or throws; for
        // example ".ClockProvider" becomes "ClockProvider".
        val label = runCatching { widgetInfo.loadLabel(packageManager)?.toString() }
            .getOrNull()
            ?.takeIf { it.isNotBlank() }
            ?: widgetInfo.provider.shortClassName.substringAfterLast('.')
        AlertDialog.Builder(this)
            .setTitle(R.string.pin_widget_title)
            .setMessage(getString(R.string.pin_widget_message, label))
            .setNegativeButton(R.string.action_cancel) { _, _ -> finish() }
            .setPositiveButton(R.string.widget_picker_add) { _, _ ->
                beginPinRequest(pinRequest, widgetInfo)
            }
            .setOnCancelListener { finish() }
            .show()
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun resolvePinRequest(): Pair<LauncherApps.PinItemRequest, AppWidgetProviderInfo>? {
        val launcherApps = getSystemService(LauncherApps::class.java) ?: return null
        // Shortcut requests and requests that are no longer valid both produce null.
        val request = launcherApps.getPinItemRequest(intent)
            ?.takeIf { it.isValid && it.requestType == LauncherApps.PinItemRequest.REQUEST_TYPE_APPWIDGET }
            ?: return null
        val widgetInfo = request.getAppWidgetProviderInfo(this) ?: return null
        return request to widgetInfo
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun beginPinRequest(
        request: LauncherApps.PinItemRequest,
        widgetInfo: AppWidgetProviderInfo
    ) {
        // Checked again because the request may have been cancelled while the dialog was open.
        if (!request.isValid) {
            showFailureAndFinish()
            return
        }
        val viewModel = ViewModelProvider(this)[LauncherViewModel::class.java]
        // On failure the toast is shown inside onFailure, and getOrNull then gives null, which
        // ends this method.
        val appWidgetId = runCatching { viewModel.allocateWidgetId() }
            .onFailure { showFailureAndFinish() }
            .getOrNull() ?: return
        // Stored before binding so that any later cancel can delete this id.
        pendingWidgetId = appWidgetId
        // When direct binding is allowed, the consent screen is skipped.
        if (viewModel.bindWidgetIfAllowed(appWidgetId, widgetInfo, request.extras)) {
            persistAndAccept(request, widgetInfo, appWidgetId)
            return
        }
        val bind = Intent(AppWidgetManager.ACTION_APPWIDGET_BIND).apply {
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, widgetInfo.provider)
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER_PROFILE, widgetInfo.profile)
            request.extras?.let { putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, it) }
        }
        // If the bind intent cannot be started, the allocated id is deleted and the failure toast
        // is shown.
        awaitingBindConsent = true
        runCatching { startActivityForResult(bind, BIND_WIDGET_REQUEST) }
            .onFailure { cancelPendingWidget(showFailure = true) }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun persistAndAccept(
        request: LauncherApps.PinItemRequest,
        widgetInfo: AppWidgetProviderInfo,
        appWidgetId: Int
    ) {
        // The coroutine belongs to this activity's lifecycle, so it is cancelled if the activity
        // is destroyed first.
        lifecycleScope.launch {
            val viewModel = ViewModelProvider(this@PinWidgetActivity)[LauncherViewModel::class.java]
            val pageId = viewModel.addExternallyPinnedWidget(appWidgetId, widgetInfo)
            // A null page means the widget could not be placed, so only the id needs deleting.
            if (pageId == null) {
                viewModel.deleteWidgetId(appWidgetId)
                pendingWidgetId = 0
                showFailureAndFinish()
                return@launch
            }
            // The widget is stored before accepting, so the accepted id already has a place; a
            // false or throwing accept undoes that storage.
            val accepted = request.isValid &&
                runCatching {
                    request.accept(Bundle().apply { putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId) })
                }.getOrDefault(false)
            if (!accepted) {
                viewModel.rollbackExternallyPinnedWidget(appWidgetId)
                pendingWidgetId = 0
                showFailureAndFinish()
                return@launch
            }
            // Cleared before finishing so that a later state save does not keep an id that is now
            // in use.
            pendingWidgetId = 0
            setResult(RESULT_OK)
            runCatching {
                // A failure to open the home screen is ignored, so finish still runs.
                startActivity(
                    Intent(this@PinWidgetActivity, MainActivity::class.java)
                        .putExtra("kore_scroll_to_page", pageId)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                )
            }
            finish()
        }
    }

    private fun showFailureAndFinish() {
        Toast.makeText(this, R.string.pin_widget_failed, Toast.LENGTH_LONG).show()
        setResult(RESULT_CANCELED)
        finish()
    }

    /**
     * The field is cleared before deleting, so a second call cannot delete the same id twice.
     */
    private fun cancelPendingWidget(showFailure: Boolean = false) {
        val appWidgetId = pendingWidgetId
        pendingWidgetId = 0
        if (appWidgetId != 0) {
            ViewModelProvider(this)[LauncherViewModel::class.java].deleteWidgetId(appWidgetId)
        }
        if (showFailure) {
            showFailureAndFinish()
        } else {
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    private companion object {
        /**
         * Must match the requestCode check in onActivityResult.
         */
        const val BIND_WIDGET_REQUEST = 19_281
        const val STATE_WIDGET_ID = "pin_widget_id"
        const val STATE_AWAITING_BIND = "pin_widget_awaiting_bind"
    }
}
