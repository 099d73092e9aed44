/*
 * A key function that ignores its argument and always returns null.
 */
package com.elmedor.korelauncher.ui.home

private val NoItemKey: (Any?) -> Any? = { null }
