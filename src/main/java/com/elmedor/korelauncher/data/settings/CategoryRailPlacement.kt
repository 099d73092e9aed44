/*
 * Four screen edges for the category rail; ChromeOptions defaults to BOTTOM.
 */
package com.elmedor.korelauncher.data.settings

enum class CategoryRailPlacement { BOTTOM, TOP, LEFT, RIGHT }
