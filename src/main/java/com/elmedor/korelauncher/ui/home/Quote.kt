/*
 * Holds one quote's text together with the name it is credited to.
 */
package com.elmedor.korelauncher.ui.home

data class Quote(val text: String, val author: String)
