package com.elmedor.korelauncher.ui

import android.os.Process

import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.ui.home.WidgetAppGroup

/** Loads the widget groups for [app], falling back to the current user when it has none. */
private suspend fun loadWidgetGroup(viewModel: LauncherViewModel, app: AppInfo): List<WidgetAppGroup> =
    viewModel.widgetGroupFor(app.packageName, app.user ?: Process.myUserHandle())
