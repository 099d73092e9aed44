/*
 * A content-type function that ignores its argument and always returns null.
 */
package com.elmedor.korelauncher.ui.home

internal object NullItemType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
