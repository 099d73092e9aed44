/*
 * Function object that ignores its argument and always returns null.
 */
package com.elmedor.korelauncher.ui.home

object DockAppsNoKey : (Any?) -> Nothing? { override fun invoke(p1: Any?): Nothing? = null }
