/*
 * Turns a per-app content-type function into one keyed by index, by looking up the app in the
 * captured list.
 */
package com.elmedor.korelauncher.ui.pairs

import com.elmedor.korelauncher.data.AppInfo

public class AppPickerItemContentType(
  contentType: (AppInfo) -> Any?,
  items: List<AppInfo>,
) : (Int) -> Any? {
  private val contentType: (AppInfo) -> Any? = contentType

  private val items: List<AppInfo> = items

  public override fun invoke(index: Int): Any? = contentType(items[index])
}
