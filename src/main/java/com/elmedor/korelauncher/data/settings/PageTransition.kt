package com.elmedor.korelauncher.data.settings

import androidx.annotation.StringRes
import com.elmedor.korelauncher.R

/** The animation used when the user swipes between home pages. */
enum class PageTransition(@StringRes val labelRes: Int) {
    /** A 3D flip — the page turns over like a card. */
    FLIP(R.string.page_anim_flip),
    /** A horizontal slide. */
    SLIDE(R.string.page_anim_slide),
    /** A crossfade — the new page dissolves in. */
    FADE(R.string.page_anim_fade),
    /** A 3D rotation around the vertical axis, like a cube face turning into view. */
    CUBE(R.string.page_anim_cube),
    /** Pages stack onto each other. */
    STACK(R.string.page_anim_stack),
    /** An overlapping card transition. */
    CARDS(R.string.page_anim_cards),
    /** Pages recede into depth. */
    DEPTH(R.string.page_transition_depth),
    /** A carousel — the current page is centred between its neighbours. */
    CAROUSEL(R.string.page_transition_carousel),
    /** An inward-facing 3D cube. */
    CUBE_IN(R.string.page_transition_cube_in),
    /** Pages slide at different speeds to create a parallax illusion. */
    PARALLAX(R.string.page_transition_parallax),
    /** Pages tilt as they move. */
    TILT(R.string.page_transition_tilt),
}
