/*
 * Lists each view the pill can show, each with its own constant key; the cases that carry data
 * hold the level, signal or playing media they show.
 */
package com.elmedor.korelauncher.ui.island

import com.elmedor.korelauncher.data.island.IslandSignal
import com.elmedor.korelauncher.notif.NowPlaying

// The pill's current "view", identified by its key.
internal sealed interface IslandView { val key: String

    data object Compact : IslandView {
        override val key = "compact"
    }

    /**
     * The key ignores level, so charging views at any two levels share the key "charging".
     */
    data class Charging(val level: Int) : IslandView {
        override val key = "charging"
    }

    data object Torch : IslandView {
        override val key = "torch"
    }

    data object Assistant : IslandView {
        override val key = "assistant"
    }

    data class Event(val signal: IslandSignal) : IslandView {
        override val key = "event"
    }

    data class MusicCompact(val np: NowPlaying) : IslandView {
        override val key = "music_compact"
    }

    data class MusicExpanded(val np: NowPlaying) : IslandView {
        override val key = "music_expanded"
    }

}
