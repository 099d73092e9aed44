/*
 * Adapts a per-preset content-type function to an index lookup by applying contentType to
 * items[index]; the index must lie within items.
 */
package com.elmedor.korelauncher.ui.theme

import com.elmedor.korelauncher.data.theme.ThemePreset

private class ThemeScreenItemContentType3(
    private val contentType: (ThemePreset) -> Any?,
    private val items: List<ThemePreset>
) : Function1<Int, Any?> {
    @Override
    public override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
