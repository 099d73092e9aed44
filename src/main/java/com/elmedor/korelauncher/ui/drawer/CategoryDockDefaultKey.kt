package com.elmedor.korelauncher.ui.drawer

import com.elmedor.korelauncher.data.AppInfo

/**
 * Default content type for category-dock items: `null` for every item.
 */
private object CategoryDockDefaultKey : (AppInfo) -> Any? {
    /**
     * Null puts every item in one shared content type, so any slot's composition can be reused.
     */
    override fun invoke(item: AppInfo): Any? = null
}
