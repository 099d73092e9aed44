package com.elmedor.korelauncher.ui.home

/** Default content type for dashboard items: none for any item. */
object DashboardNoKey : (Any?) -> Any? {
  /**
   * Null means no content type, so every item counts as one type.
   */
  override fun invoke(item: Any?): Any? = null
}
