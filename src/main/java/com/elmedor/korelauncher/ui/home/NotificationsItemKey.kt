/*
 * Maps a list index to a key by applying key to the NotifItem stored there.
 */
package com.elmedor.korelauncher.ui.home

import com.elmedor.korelauncher.notif.NotifItem

class NotificationsItemKey(
  private val key: (NotifItem) -> Any?,
  private val items: List<NotifItem>
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = key.invoke(items[index])
}
