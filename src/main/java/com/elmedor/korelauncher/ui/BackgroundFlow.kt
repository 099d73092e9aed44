/*
 * Projects LauncherSettings into backgroundType and backgroundSource pairs by collecting the
 * source through BackgroundFlowCollector, giving the pair type that BackgroundColorFlow takes as
 * input.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.settings.BackgroundType
import com.elmedor.korelauncher.data.settings.LauncherSettings

class BackgroundFlow(private val source: kotlinx.coroutines.flow.Flow<LauncherSettings>) : kotlinx.coroutines.flow.Flow<kotlin.Pair<com.elmedor.korelauncher.data.settings.BackgroundType, String>> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<kotlin.Pair<BackgroundType, String>>) {
        source.collect(BackgroundFlowCollector(collector))
    }
}
