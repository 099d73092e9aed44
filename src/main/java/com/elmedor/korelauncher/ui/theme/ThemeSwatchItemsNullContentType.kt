/*
 * Gives every item a null content type, so all items share one.
 */
package com.elmedor.korelauncher.ui.theme

private object ThemeSwatchItemsNullContentType : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? = null
}
