/*
 * Names seven studio shape kinds; the constants carry no data.
 */
package com.elmedor.korelauncher.data.theme

enum class StudioShapeKind { CIRCLE, PILL, SQUIRCLE, ARCH, CLOVER, BURST, WAVE }
