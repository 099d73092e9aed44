package com.elmedor.korelauncher.data

/** A pair of app keys with an id. */
data class AppPair(val id: String, val firstKey: String, val secondKey: String)
