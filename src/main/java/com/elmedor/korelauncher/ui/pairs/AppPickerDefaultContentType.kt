/*
 * Function object that returns null as the content type of every item.
 */
package com.elmedor.korelauncher.ui.pairs

object AppPickerDefaultContentType : (Any?) -> Nothing? {
  public override fun invoke(item: Any?): Nothing? = null
}
