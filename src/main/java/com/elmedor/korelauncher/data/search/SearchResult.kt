/*
 * Models every kind of entry a search can return as one sealed type, so a when over SearchResult
 * must cover each variant. Each variant derives its id from a variant prefix plus its own key.
 * Clipboard, Calculation, Web and PlayStore return a fixed id, so two instances of one of them
 * share an id.
 */
package com.elmedor.korelauncher.data.search

import android.net.Uri
import androidx.annotation.StringRes
import androidx.compose.ui.graphics.ImageBitmap
import com.elmedor.korelauncher.data.AppInfo

sealed interface SearchResult {
 /**
  * The id is a variant prefix plus, where there is one, a key: a Contact with contactId 42 gives
  * contact:42.
  */
 val id: String

 data class App(val app: AppInfo) : SearchResult {
   override val id: String get() = "app:${app.key}"
 }

 data class Recent(val query: String) : SearchResult { override val id: String get() = "recent:$query" }
 data class Clipboard(val text: String) : SearchResult { override val id: String get() = "clipboard" }
 data class Calculation(val expression: String, val result: String) : SearchResult {
   override val id: String get() = "calc"
 }
 data class Web(val query: String) : SearchResult { override val id: String get() = "web" }
 data class PlayStore(val query: String) : SearchResult { override val id: String get() = "playstore" }

 data class Contact(
   val contactId: Long,
   val name: String,
   val number: String?,
   val lookupUri: Uri,
   val photo: ImageBitmap?
 ) : SearchResult {
   override val id: String get() = "contact:$contactId"
 }

 data class FileItem(
   val name: String,
   val uri: Uri,
   val mimeType: String,
   val sizeBytes: Long
 ) : SearchResult {
   /**
    * Keyed on the full uri string, so files with the same name but different uris get different
    * ids.
    */
   override val id: String get() = "file:$uri"
 }

 data class Setting(
   val key: String,
   @StringRes val titleRes: Int,
   val intentAction: String,
   val fallbackActions: List<String> = emptyList(),
   val keywords: List<String> = emptyList()
 ) : SearchResult {
   override val id: String get() = "setting:$key"
 }
}
