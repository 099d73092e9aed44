package com.elmedor.korelauncher.ui.theme

import android.content.res.Resources
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext

/**
 * [androidx.compose.ui.res.stringResource] that gives an empty string instead of throwing when
 * the id has no resource (e.g. a stale id from a theme built by another version).
 */
@Composable
@ReadOnlyComposable
fun stringResourceSafe(@StringRes id: Int): String {
    // Read so a locale change recomposes the caller, as stringResource does.
    LocalConfiguration.current
    val resources = LocalContext.current.resources
    return try {
        resources.getString(id)
    } catch (_: Resources.NotFoundException) {
        ""
    }
}
