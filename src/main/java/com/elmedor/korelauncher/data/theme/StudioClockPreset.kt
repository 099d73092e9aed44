/*
 * Names six studio clock presets; the constants carry no data.
 */
package com.elmedor.korelauncher.data.theme

enum class StudioClockPreset { EDITORIAL, STACKED, SPLIT, MINIMAL, OUTLINED, TERMINAL }
