/*
 * Key function returning null for every item, so no explicit key is given.
 */
package com.elmedor.korelauncher.ui.theme

object ThemeItemDefaultKey : (kotlin.Any?) -> kotlin.Any? {
    override fun invoke(p1: kotlin.Any?): kotlin.Any? = null
}
