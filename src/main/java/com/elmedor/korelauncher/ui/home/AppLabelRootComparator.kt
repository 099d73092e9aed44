/*
 * Orders AppInfo objects by label, ignoring case through Locale.ROOT lowercasing, so the order
 * does not depend on device locale.
 */
package com.elmedor.korelauncher.ui.home

import com.elmedor.korelauncher.data.AppInfo
import java.util.Comparator
import java.util.Locale

public class AppLabelRootComparator<T> : Comparator<Any?> {
  public override fun compare(a: Any?, b: Any?): Int =
      compareValues<String>(
        (a as AppInfo).label.lowercase(Locale.ROOT),
        (b as AppInfo).label.lowercase(Locale.ROOT),
      )

}
