/*
 * Function object that ignores its argument and always returns null.
 */
package com.elmedor.korelauncher.ui.theme

object AppPickerNoKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
