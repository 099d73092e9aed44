package com.elmedor.korelauncher.ui.theme

/** The studio's tool tabs, each with a full and a compact title. */
internal enum class StudioTool(val title: String, val compact: String) {
    /**
     * Declaration order sets the ordinal and the order of entries.
     */
    ASSETS("Assets", "Add"),
    APPS("Apps & icons", "Apps"),
    WALLPAPER("Wallpaper", "Wall"),
    STYLE("Style & dock", "Style"),
    PAGES("Pages", "Pages"),
}
