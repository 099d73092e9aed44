/*
 * An immutable grouping of widget entries under one package and user profile, with a display
 * label.
 */
package com.elmedor.korelauncher.ui.home

import android.os.UserHandle

data class WidgetAppGroup(
    val key: String,
    val packageName: String,
    val profile: UserHandle,
    val appLabel: String,
    val entries: List<WidgetEntry>,
)
