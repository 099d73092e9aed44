/*
 * Holds one shared composable lambda that draws SettingsEmptyDetail with whatever modifier the
 * caller passes.
 */
package com.elmedor.korelauncher.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Suppress("PropertyName", "ClassName", "ObjectPropertyName")
internal object SettingsExperienceSingletons {
  /**
   * Stored on an object, so every reader gets this same lambda instance rather than a new one.
   */
  internal val EmptyDetail: @Composable (modifier: Modifier) -> Unit = { modifier -> SettingsEmptyDetail(modifier) }
}
