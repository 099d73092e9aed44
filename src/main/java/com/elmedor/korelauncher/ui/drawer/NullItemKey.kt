/*
 * A key function that ignores its argument and always returns null.
 */
package com.elmedor.korelauncher.ui.drawer

object NullItemKey : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
