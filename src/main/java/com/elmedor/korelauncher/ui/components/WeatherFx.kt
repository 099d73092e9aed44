package com.elmedor.korelauncher.ui.components

/**
 * Reordering entries changes their ordinals and the order of values().
 */
enum class WeatherFx { NONE, RAIN, SNOW, SUN }
