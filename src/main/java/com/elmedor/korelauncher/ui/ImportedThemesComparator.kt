/*
 * Orders files newest first, since comparing right's last-modified time against left's reverses
 * the ascending order.
 */
package com.elmedor.korelauncher.ui

import java.io.File

private class ImportedThemesComparator : Comparator<File> {
    override fun compare(left: File, right: File): Int =
        compareValues(right.lastModified(), left.lastModified())
}
