/*
 * Content type function that returns null for every item, whatever it is.
 */
package com.elmedor.korelauncher.ui.theme

object ThemeItemDefaultContentType : (kotlin.Any?) -> kotlin.Any? {
    override fun invoke(p1: kotlin.Any?): kotlin.Any? = null
}
