/*
 * Maps a list index to a content type by applying contentType to the NotifItem there.
 */
package com.elmedor.korelauncher.ui.home

import com.elmedor.korelauncher.notif.NotifItem

class NotificationsContentType(
  private val contentType: (NotifItem) -> Any?,
  private val items: List<NotifItem>
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
