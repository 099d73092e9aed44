/*
 * Lets callers pass the view model's custom-icon setter around as a plain (AppInfo, Uri) -> Unit
 * value.
 */
package com.elmedor.korelauncher.ui

import android.net.Uri
import com.elmedor.korelauncher.data.AppInfo

/** Bound reference to a LauncherViewModel function. */
class SetCustomIconRef(private val viewModel: com.elmedor.korelauncher.ui.LauncherViewModel) :
    (AppInfo, Uri) -> Unit {
    override operator fun invoke(app: AppInfo, uri: Uri) {
        // Both arguments are forwarded in order, and the Uri is not read here.
        viewModel.setCustomIcon(app, uri)
    }
}
