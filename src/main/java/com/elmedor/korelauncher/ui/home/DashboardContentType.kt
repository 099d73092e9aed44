/*
 * Maps a list index to a content type by applying contentType to that AppInfo.
 */
package com.elmedor.korelauncher.ui.home

import com.elmedor.korelauncher.data.AppInfo

class DashboardContentType(
  private val contentType: (AppInfo) -> Any?,
  private val items: List<AppInfo>
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
