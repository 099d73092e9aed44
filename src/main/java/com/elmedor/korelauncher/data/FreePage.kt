package com.elmedor.korelauncher.data

/** One page's free-floating state: card transforms keyed by item id, plus stickers. */
data class FreePage(
    val transforms: Map<String, FreeTransform> = emptyMap(),
    val stickers: List<FreeSticker> = emptyList()
)
