/*
 * Turns a per-item content-type function into an index-based one by looking the item up in the
 * list.
 */
package com.elmedor.korelauncher.ui.home

internal class CalendarItemContentTypeMapper<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = this.contentType.invoke(items[index])
}
