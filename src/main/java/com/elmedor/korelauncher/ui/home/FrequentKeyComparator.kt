package com.elmedor.korelauncher.ui.home

// Orders apps by position in frequentKeys, earliest first; apps not listed come last.
class FrequentKeyComparator<T>(private val frequentKeys: List<Any>) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Both elements must be HomeCell.App, or the cast fails.
        val ai = frequentKeys.indexOf((a as HomeCell.App).app.key)
        val bi = frequentKeys.indexOf((b as HomeCell.App).app.key)
        // Arguments are swapped so earlier keys win. With three keys, index 0 scores 3, index 2
        // scores 1, and unlisted apps score -1 and tie.
        return compareValues(
            if (bi >= 0) frequentKeys.size - bi else -1,
            if (ai >= 0) frequentKeys.size - ai else -1
        )
    }
}
