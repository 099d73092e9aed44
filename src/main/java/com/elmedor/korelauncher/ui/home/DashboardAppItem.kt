/*
 * Renders one lazy-list dashboard entry: invoke fetches the AppInfo at the given position and
 * shows its AppThumb in a column whose click passes that AppInfo to onAppClick.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.elmedor.korelauncher.data.AppInfo

/** Item content for the dashboard app list: a clickable, centered thumbnail of the app at [index]. */
class DashboardAppItem(
  private val items: List<AppInfo>,
  private val onAppClick: (AppInfo) -> Unit
) {
  @Composable
  operator fun invoke(scope: LazyItemScope, index: Int) {
    // An index out of range throws, so items must be the same list the lazy list counts.
    val appInfo = items[index]
    with(scope) {
      Column(
          modifier = Modifier.clickable { onAppClick(appInfo) },
          verticalArrangement = Arrangement.Top,
          horizontalAlignment = Alignment.CenterHorizontally) { AppThumb(appInfo) }
    }
  }
}
