/*
 * Maps a list index to the content type of that item in items.
 */
package com.elmedor.korelauncher.ui.theme

class AppPickerContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
