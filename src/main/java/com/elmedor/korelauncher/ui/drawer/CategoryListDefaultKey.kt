package com.elmedor.korelauncher.ui.drawer

import com.elmedor.korelauncher.data.AppInfo

/**
 * Default content type for category-list items: `null` for every item.
 */
private object CategoryListDefaultKey : (AppInfo) -> Any? {
    /**
     * Null gives all items one content type, so cell compositions are interchangeable.
     */
    override fun invoke(item: AppInfo): Any? = null
}
