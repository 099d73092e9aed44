/*
 * Runs the launcher's unified search: it stores a capped list of recent queries, builds a ranked
 * list of results for one query, and launches or copies whichever result is picked. search() fills
 * a single list in a fixed order (calculation and conversion, clipboard, apps, contacts, settings,
 * media files, recents, then Play Store and web rows). sectionOf() groups those rows by type, and
 * execute() acts on one of them. Contact and file lookups only run when the matching runtime
 * permissions are held; requiredPermissions() lists those permissions for the caller to request.
 */
package com.elmedor.korelauncher.data.search

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.ContactsContract
import android.provider.MediaStore
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.edit
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.safeData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class SearchEngine(private val context: Context) {

    private object Keys {
        val RECENTS = stringPreferencesKey("recent_searches")
    }

    /**
     * History is stored as one string joined by SEP. Splitting it back and dropping blank pieces
     * means an empty or missing value gives an empty list.
     */
    val recentSearches: Flow<List<String>> = context.searchDataStore.safeData.map { prefs ->
        prefs[Keys.RECENTS]?.split(SEP)?.filter { it.isNotBlank() } ?: emptyList()
    }

    /**
     * Moves the query to the front of the history. Any entry equal to it, ignoring case, is
     * removed and the list is capped at MAX_HISTORY. Example: history ["kotlin", "Maps"] plus
     * "maps" becomes ["maps", "kotlin"].
     */
    suspend fun recordSearch(query: String) {
        val q = query.trim()
        // Queries shorter than two characters after trimming are never saved.
        if (q.length < 2) return
        context.searchDataStore.edit { prefs ->
            val current = prefs[Keys.RECENTS]?.split(SEP)?.filter { it.isNotBlank() } ?: emptyList()
            prefs[Keys.RECENTS] = (listOf(q) + current.filterNot { it.equals(q, ignoreCase = true) })
                .take(MAX_HISTORY)
                .joinToString(SEP)
        }
    }

    /**
     * Removes the stored key, so recentSearches then emits an empty list.
     */
    suspend fun clearRecent() = context.searchDataStore.edit { it.remove(Keys.RECENTS) }

    /**
     * Every non-empty query ends with a PlayStore row and a Web row, so the result is only empty
     * for a blank query. The caller passes recents in (for example from recentSearches), so no
     * DataStore read happens here.
     */
    suspend fun search(
        rawQuery: String,
        apps: List<AppInfo>,
        recents: List<String>,
    ): List<SearchResult> {
        val query = rawQuery.trim()
        if (query.isEmpty()) return emptyList()
        val lower = query.lowercase()
        val results = mutableListOf<SearchResult>()

        // Top: calculation
        if (Calculator.looksLikeExpression(query)) {
            Calculator.evaluate(query)?.let {
                results.add(SearchResult.Calculation(query, it))
            }
        }
        // This runs even when a calculation was already added, so one query can produce two
        // Calculation rows.
        UnitConverter.convert(query)?.let {
            results.add(SearchResult.Calculation(query, it))
        }

        // Clipboard when it matches the query
        clipboardText()?.let { clip ->
            if (clip.length in 1..2000 && clip.lowercase().contains(lower)) {
                // The clipboard is offered only if its text is 1 to 2000 characters and contains
                // the query, ignoring case.
                results.add(SearchResult.Clipboard(clip))
            }
        }

        // Apps
        val appHits = apps.asSequence()
            .filter { it.label.contains(query, ignoreCase = true) }
            .sortedWith(
                compareByDescending<AppInfo> { it.label.lowercase().startsWith(lower) }
                    .thenBy { it.label.lowercase() },
            )
            .take(MAX_APPS)
            .map { SearchResult.App(it) }
            .toList()
        results += appHits

        // Semantic matches appended after the primary matches, skipping apps already listed.
        val appHitKeys = appHits.mapTo(HashSet()) { it.app.key }
        // These rows are capped separately, so up to 2 × MAX_APPS app rows can appear in total.
        results += SemanticSearch.matches(query, apps).asSequence()
            .filterNot { it.key in appHitKeys }
            .sortedBy { it.label.lowercase() }
            .take(MAX_APPS)
            .map { SearchResult.App(it) }
            .toList()

        // Contacts (needs READ_CONTACTS)
        results += queryContacts(query)

        // Settings
        val settings = SettingsShortcuts.all.filter { setting ->
            val label = context.getString(setting.titleRes)
            // Keywords are compared with the lowercased query in both directions. A keyword "wifi"
            // matches the query "wi" and also "wifi settings".
            label.contains(query, ignoreCase = true) ||
                setting.keywords.any { it.contains(lower) || lower.contains(it) }
        }
        // Setting rows are added as they are, so SettingsShortcuts.all holds SearchResult values.
        results += settings.take(MAX_SETTINGS)

        // Files / media (needs media read permission)
        results += queryFiles(query)

        // Recent searches
        results += recents
            .filter { it.contains(query, ignoreCase = true) && !it.equals(query, ignoreCase = true) }
            .take(MAX_RECENTS)
            .map { SearchResult.Recent(it) }

        // Searchable / remote
        results += SearchResult.PlayStore(query)
        results += SearchResult.Web(query)

        return results
    }

    /**
     * Recent rows are ignored here. Calculation rows copy their result, and Clipboard rows start a
     * web search with the clipboard text.
     */
    fun execute(result: SearchResult, query: String, launchApp: (AppInfo) -> Unit) {
        when (result) {
            is SearchResult.App -> launchApp(result.app)
            is SearchResult.Contact -> startView(result.lookupUri)
            is SearchResult.Setting -> startSetting(result)
            is SearchResult.FileItem -> startView(result.uri, result.mimeType)
            is SearchResult.Calculation -> copyToClipboard(result.result)
            is SearchResult.Clipboard -> startWebSearch(result.text)
            is SearchResult.Web -> startWebSearch(result.query)
            is SearchResult.PlayStore -> startPlayStoreSearch(result.query)
            is SearchResult.Recent -> {}
        }
    }

    /**
     * Calculation and clipboard rows share the TOP section, and Web and PlayStore share WEB.
     */
    fun sectionOf(result: SearchResult): SearchSection = when (result) {
        is SearchResult.Calculation, is SearchResult.Clipboard -> SearchSection.TOP
        is SearchResult.App -> SearchSection.APPS
        is SearchResult.Contact -> SearchSection.CONTACTS
        is SearchResult.Setting -> SearchSection.SETTINGS
        is SearchResult.FileItem -> SearchSection.FILES
        is SearchResult.Recent -> SearchSection.RECENTS
        is SearchResult.Web, is SearchResult.PlayStore -> SearchSection.WEB
    }

    /**
     * Only the first clip item is read, coerced to text. Blank text, a missing service and any
     * exception all give null.
     */
    private fun clipboardText(): String? = runCatching {
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return null
        val clip = cm.primaryClip ?: return null
        if (clip.itemCount == 0) return null
        clip.getItemAt(0).coerceToText(context)?.toString()?.takeIf { it.isNotBlank() }
    }.getOrNull()

    private fun copyToClipboard(text: String) {
        runCatching {
            val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            cm?.setPrimaryClip(ClipData.newPlainText("result", text))
        }
    }

    /**
     * This check guards queryContacts and is paired with READ_CONTACTS in requiredPermissions.
     */
    fun hasContactsPermission(): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) ==
            PackageManager.PERMISSION_GRANTED

    /**
     * On Android 13 and later, any one of the three media permissions counts. queryFiles then
     * searches only the collections whose permission is actually granted.
     */
    fun hasMediaPermission(): Boolean {
        val perms = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            listOf(
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO,
            )
        } else {
            listOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        return perms.any {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Runs on the IO dispatcher. Any failure while querying yields an empty list instead of an
     * error.
     */
    private suspend fun queryContacts(query: String): List<SearchResult.Contact> = withContext(Dispatchers.IO) {
        if (!hasContactsPermission()) return@withContext emptyList()
        runCatching {
            val out = mutableListOf<SearchResult.Contact>()
            val projection = arrayOf(
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.LOOKUP_KEY,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.HAS_PHONE_NUMBER,
            )
            // The query is bound as a LIKE argument wrapped in %, so it matches anywhere in the
            // display name. Results come back sorted by name.
            val selection = "${ContactsContract.Contacts.DISPLAY_NAME} LIKE ?"
            context.contentResolver.query(
                ContactsContract.Contacts.CONTENT_URI,
                projection,
                selection,
                arrayOf("%$query%"),
                "${ContactsContract.Contacts.DISPLAY_NAME} ASC",
            )?.use { c ->
                val idIdx = c.getColumnIndexOrThrow(ContactsContract.Contacts._ID)
                val keyIdx = c.getColumnIndexOrThrow(ContactsContract.Contacts.LOOKUP_KEY)
                val nameIdx = c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME)
                // Reading stops at MAX_CONTACTS rows. Rows without a display name are skipped and
                // do not count toward the cap.
                while (c.moveToNext() && out.size < MAX_CONTACTS) {
                    val id = c.getLong(idIdx)
                    val key = c.getString(keyIdx)
                    val name = c.getString(nameIdx) ?: continue
                    // If no lookup URI can be built, this falls back to a plain id-based contact
                    // URI.
                    val uri: Uri = ContactsContract.Contacts.getLookupUri(id, key)
                        ?: ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id)
                    out += SearchResult.Contact(id, name, null, uri, null)
                }
            }
            out
        }.getOrElse { emptyList() }
    }

    /**
     * Queries each granted media collection, newest first, and returns at most MAX_FILES items
     * overall.
     */
    private suspend fun queryFiles(query: String): List<SearchResult.FileItem> = withContext(Dispatchers.IO) {
        if (!hasMediaPermission()) return@withContext emptyList()
        val uris: List<Uri> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            buildList {
                if (mediaGranted(Manifest.permission.READ_MEDIA_IMAGES)) add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                if (mediaGranted(Manifest.permission.READ_MEDIA_VIDEO)) add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
                if (mediaGranted(Manifest.permission.READ_MEDIA_AUDIO)) add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)
            }
        } else {
            // Before Android 13 a single query runs against the general external files collection.
            listOf(MediaStore.Files.getContentUri("external"))
        }
        val out = mutableListOf<SearchResult.FileItem>()
        val like = "%$query%"
        for (base in uris) {
            // Audio collections are matched on title, artist and album as well as file name, so
            // they need a wider projection and four bound arguments.
            val isAudio = base == MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            val projection = if (isAudio) {
                arrayOf(
                    MediaStore.MediaColumns._ID,
                    MediaStore.MediaColumns.DISPLAY_NAME,
                    MediaStore.MediaColumns.MIME_TYPE,
                    MediaStore.MediaColumns.SIZE,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ARTIST,
                )
            } else {
                arrayOf(
                    MediaStore.MediaColumns._ID,
                    MediaStore.MediaColumns.DISPLAY_NAME,
                    MediaStore.MediaColumns.MIME_TYPE,
                    MediaStore.MediaColumns.SIZE,
                )
            }
            val selection = if (isAudio) {
                "${MediaStore.MediaColumns.DISPLAY_NAME} LIKE ? OR ${MediaStore.Audio.Media.TITLE} LIKE ? OR " +
                    "${MediaStore.Audio.Media.ARTIST} LIKE ? OR ${MediaStore.Audio.Media.ALBUM} LIKE ?"
            } else {
                "${MediaStore.MediaColumns.DISPLAY_NAME} LIKE ?"
            }
            val args = if (isAudio) arrayOf(like, like, like, like) else arrayOf(like)
            // Each collection is wrapped on its own, so a failure in one still keeps rows from the
            // others.
            runCatching {
                context.contentResolver.query(
                    base,
                    projection,
                    selection,
                    args,
                    "${MediaStore.MediaColumns.DATE_MODIFIED} DESC",
                )?.use { c ->
                    val idIdx = c.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)
                    val nameIdx = c.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)
                    val mimeIdx = c.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)
                    val sizeIdx = c.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)
                    val titleIdx = if (isAudio) c.getColumnIndex(MediaStore.Audio.Media.TITLE) else -1
                    val artistIdx = if (isAudio) c.getColumnIndex(MediaStore.Audio.Media.ARTIST) else -1
                    var count = 0
                    // count restarts for each collection, so each one can add MAX_FILES rows. The
                    // final take keeps the earliest collections first (images before video before
                    // audio).
                    while (c.moveToNext() && count < MAX_FILES) {
                        val id = c.getLong(idIdx)
                        val name = c.getString(nameIdx)
                        val title = if (titleIdx >= 0) c.getString(titleIdx) else null
                        // For music, show "title — artist" instead of the raw filename
                        val label = when {
                            !title.isNullOrBlank() -> {
                                val artist = if (artistIdx >= 0) c.getString(artistIdx) else null
                                // An artist of "<unknown>" is treated as missing, so only the
                                // title is shown.
                                if (!artist.isNullOrBlank() && artist != "<unknown>") "$title — $artist" else title
                            }
                            // Rows with neither a title nor a name are skipped without being
                            // counted.
                            !name.isNullOrBlank() -> name
                            else -> continue
                        }
                        out += SearchResult.FileItem(
                            label,
                            ContentUris.withAppendedId(base, id),
                            c.getString(mimeIdx) ?: "*/*",
                            c.getLong(sizeIdx),
                        )
                        count++
                    }
                }
            }
        }
        out.take(MAX_FILES)
    }

    private fun mediaGranted(perm: String): Boolean =
        ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED

    private fun startSetting(setting: SearchResult.Setting) {
        // Try the setting's own action, then its fallbacks, and finally the general
        // settings home so the row always does something.
        val candidates = listOf(setting.intentAction) + setting.fallbackActions +
            Settings.ACTION_SETTINGS
        // distinct() drops duplicate actions, for example when a row's own action is already
        // ACTION_SETTINGS. An action is started only if some activity resolves it.
        for (action in candidates.distinct()) {
            val intent = Intent(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val resolvable = runCatching {
                context.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null
            }.getOrDefault(false)
            if (!resolvable) continue
            if (runCatching { context.startActivity(intent) }.isSuccess) return
        }
        // Reached only when no candidate both resolved and started.
        runCatching { context.startActivity(Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
    }

    /**
     * Read permission on the URI is granted to the viewer so content URIs from MediaStore and
     * Contacts can be opened. A failure to start is ignored.
     */
    private fun startView(uri: Uri, mime: String? = null) {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            if (mime != null) setDataAndType(uri, mime) else data = uri
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        runCatching { context.startActivity(intent) }
    }

    private fun startWebSearch(term: String) {
        val intent = Intent(Intent.ACTION_WEB_SEARCH).apply {
            putExtra(android.app.SearchManager.QUERY, term)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // If no app handles ACTION_WEB_SEARCH, the term is opened as a Google search URL in
        // whatever handles web links.
        if (!runCatching { context.startActivity(intent) }.isSuccess) {
            startView("https://www.google.com/search?q=${Uri.encode(term)}".toUri())
        }
    }

    private fun startPlayStoreSearch(term: String) {
        val intent = Intent(Intent.ACTION_VIEW,
            "market://search?q=${Uri.encode(term)}&c=apps".toUri()).apply {
            setPackage("com.android.vending")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        val viaPlayStore = runCatching { context.startActivity(intent); true }.getOrDefault(false)
        if (!viaPlayStore) {
            startView("https://play.google.com/store/search?q=${Uri.encode(term)}&c=apps".toUri())
        }
    }

    /**
     * Lists the same permissions that hasContactsPermission and hasMediaPermission check, chosen
     * by Android version.
     */
    fun requiredPermissions(): Array<String> {
        val perms = mutableListOf(Manifest.permission.READ_CONTACTS)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            perms += Manifest.permission.READ_MEDIA_IMAGES
            perms += Manifest.permission.READ_MEDIA_VIDEO
            perms += Manifest.permission.READ_MEDIA_AUDIO
        } else {
            perms += Manifest.permission.READ_EXTERNAL_STORAGE
        }
        return perms.toTypedArray()
    }

    private companion object {
        /**
         * A newline is used as the separator, so a stored query containing a newline would come
         * back as separate entries.
         */
        const val SEP = "\n"
        const val MAX_APPS = 12
        /**
         * Contacts and files are capped well below apps, which keeps these slower provider queries
         * short.
         */
        const val MAX_CONTACTS = 6
        const val MAX_FILES = 8
        const val MAX_SETTINGS = 6
        const val MAX_RECENTS = 4
        const val MAX_HISTORY = 12
    }
}
