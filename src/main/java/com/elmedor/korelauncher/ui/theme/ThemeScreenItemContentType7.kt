/*
 * Same index-to-item adapter for content types, but over untyped items; out-of-range indices
 * throw.
 */
package com.elmedor.korelauncher.ui.theme

private class ThemeScreenItemContentType7(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : Function1<Int, Any?> {
    @Override
    public override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
