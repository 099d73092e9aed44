/*
 * Turns a per-app key function into one keyed by index. The index must lie within the captured
 * list.
 */
package com.elmedor.korelauncher.ui.pairs

import com.elmedor.korelauncher.data.AppInfo

public class AppPickerItemKey(
  key: (AppInfo) -> Any?,
  items: List<AppInfo>,
) : (Int) -> Any? {
  private val `key`: (AppInfo) -> Any? = key

  private val items: List<AppInfo> = items

  public override fun invoke(index: Int): Any? = key(items[index])
}
