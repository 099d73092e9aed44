/*
 * Maps a list index to the key function's result for that AppInfo.
 */
package com.elmedor.korelauncher.ui.home

import com.elmedor.korelauncher.data.AppInfo

class DashboardItemKey(
  private val key: (AppInfo) -> Any?,
  private val items: List<AppInfo>
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = key.invoke(items[index])
}
