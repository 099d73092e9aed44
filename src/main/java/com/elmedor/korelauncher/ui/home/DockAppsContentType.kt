/*
 * Adapts a per-item content-type function to index lookup, casting a numeric argument to Int
 * first.
 */
package com.elmedor.korelauncher.ui.home

class DockAppsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Any?) -> Any? {
    operator fun invoke(i: Int): Any? = contentType(items[i])
    override fun invoke(p1: Any?): Any? = invoke((p1 as Number).toInt())
}
