package com.elmedor.korelauncher.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import java.util.Calendar

internal val Context.homeDataStore: DataStore<Preferences> by preferencesDataStore(name = "kore_home")

fun currentHomeTimeBucket(): String =
    homeTimeBucketForHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY))

/**
 * Hours 22 through 4 wrap to night, as does any hour outside 0..23.
 */
fun homeTimeBucketForHour(hour: Int): String =
    when (hour) {
        in 5..11 -> "morning"
        in 12..16 -> "afternoon"
        in 17..21 -> "evening"
        else -> "night"
    }
