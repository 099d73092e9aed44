/*
 * Forwards each incoming value, cast to HomeLayout, downstream as that layout's allKeys set.
 */
package com.elmedor.korelauncher.ui

class AllKeysCollector<T>(private val downstream: kotlinx.coroutines.flow.FlowCollector<Set<String>>) : kotlinx.coroutines.flow.FlowCollector<T> {
    override suspend fun emit(value: T) {
        downstream.emit((value as com.elmedor.korelauncher.data.HomeLayout).allKeys)
    }
}
