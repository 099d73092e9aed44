/*
 * One searchable setting: route, title resource, optional subtitle resource, keywords defaulting
 * empty.
 */
package com.elmedor.korelauncher.ui.settings

import androidx.annotation.StringRes

private data class SettingSearchEntry(
    val route: String,
    @param:StringRes val titleRes: Int,
    @param:StringRes val subtitleRes: Int? = null,
    val keywords: String = ""
)
