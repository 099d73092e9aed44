/*
 * On dispose, releases the interaction lock by passing false to args.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.runtime.DisposableEffectResult

public class InteractionLockRelease(
  private val args: HomeScreenArgs,
) : DisposableEffectResult {
  public override fun dispose() {
    args.onInteractionLockChanged(false)
  }
}
