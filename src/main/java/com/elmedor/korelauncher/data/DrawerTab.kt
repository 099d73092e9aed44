/*
 * Holds a drawer tab: its id, its name and an ordered list of app keys.
 */
package com.elmedor.korelauncher.data

data class DrawerTab(
    val id: String,
    val name: String,
    val appKeys: List<String>
)
