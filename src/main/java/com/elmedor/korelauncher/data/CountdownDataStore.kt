/*
 * Defines the preferences DataStore, named kore_countdowns, that holds the saved countdowns.
 */
@file:JvmName("CountdownRepositoryKt")

package com.elmedor.korelauncher.data

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

internal val Context.countdownDataStore by preferencesDataStore(name = "kore_countdowns")
