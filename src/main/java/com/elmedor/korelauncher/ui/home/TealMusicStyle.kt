/*
 * Five named style options, whose ordinals follow declaration order.
 */
package com.elmedor.korelauncher.ui.home

enum class TealMusicStyle {
    ARTWORK,
    ORBIT,
    WAVE,
    SPLIT,
    MINIMAL,
}
