/*
 * Lists the background kinds a ThemeBackground holds; GRADIENT is default.
 */
package com.elmedor.korelauncher.data.theme

enum class StudioBackgroundKind { IMAGE, GRADIENT, DIAGONAL, BLOBS, EXPRESSIVE }
