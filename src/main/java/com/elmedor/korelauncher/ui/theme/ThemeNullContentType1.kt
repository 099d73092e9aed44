package com.elmedor.korelauncher.ui.theme

import com.elmedor.korelauncher.data.theme.ThemePreset

/**
 * Default content type for theme preset items: every item gets `null`.
 */
private object ThemeNullContentType1 : Function1<ThemePreset, Any?> {
  @Override
  public override fun invoke(it: ThemePreset): Any? {
    // Every preset shares one content type, so any item slot can be reused for another.
    return null
  }
}
