/*
 * Enumerates three overflow pages, ROOT, SORT and VIEW, as distinct selectable states.
 */
package com.elmedor.korelauncher.ui.drawer

internal enum class OverflowPage { ROOT, SORT, VIEW }
