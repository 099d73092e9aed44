/*
 * Content-type function that returns null for any item passed in.
 */
package com.elmedor.korelauncher.ui.widgetstudio

internal object SwatchNoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
