package com.elmedor.korelauncher.data

import kotlin.comparisons.compareValues

/** Orders main profile apps (user serial 0) before apps from other profiles. */
internal class UserSerialComparator : Comparator<AppInfo> {
    /**
     * Only zero versus nonzero matters, so two nonzero serials compare equal.
     */
    override fun compare(a: AppInfo, b: AppInfo): Int =
        compareValues(if (a.userSerial == 0L) 0 else 1, if (b.userSerial == 0L) 0 else 1)
}
