package com.elmedor.korelauncher.ui.home

/** Default content type for notification items: none for any item. */
object NotificationsNoKey : (Any?) -> Any? {
  /**
   * Null means no content type, so every item counts as one type.
   */
  override fun invoke(item: Any?): Any? = null
}
