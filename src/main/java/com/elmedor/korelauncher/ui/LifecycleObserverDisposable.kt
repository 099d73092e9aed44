/*
 * Returned from a Compose DisposableEffect so that, when the effect is disposed, the observer is
 * removed from the owner's lifecycle.
 */
package com.elmedor.korelauncher.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleObserverDisposable(private val lifecycleOwner: LifecycleOwner, private val observer: LifecycleEventObserver)
                : DisposableEffectResult {
            /**
             * Without this removal the observer stays registered after the effect ends.
             */
            override fun dispose() {
                lifecycleOwner.lifecycle.removeObserver(observer)
            }
        }
