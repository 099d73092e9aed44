/*
 * Turns a HomeLayout flow into a key-set flow, collecting the source through AllKeysCollector only
 * when itself collected.
 */
package com.elmedor.korelauncher.ui

class AllKeysFlow(private val source: kotlinx.coroutines.flow.Flow<com.elmedor.korelauncher.data.HomeLayout>) : kotlinx.coroutines.flow.Flow<Set<String>> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<Set<String>>) {
        source.collect(AllKeysCollector(collector))
    }
}
