/*
 * Looks up the spec at an index and returns its content type via contentType.
 */
package com.elmedor.korelauncher.ui.home

internal class FamilyItemContentType(
    private val contentType: (NativeWidgetSpec) -> Any?,
    private val items: List<NativeWidgetSpec>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
