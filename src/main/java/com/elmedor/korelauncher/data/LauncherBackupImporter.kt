/*
 * Turns a launcher backup file into a home-layout import plan for the apps installed on this
 * device. importBackup reads the input under size limits. inspectPayloads pulls text payloads out
 * of a plain file or a ZIP archive and guesses the source from keywords. parsePayloads sends each
 * payload to a JSON, XML or line-based parser, and each one fills a shared NormalizedBuilder with
 * placements, folders, dock and hidden references. resolveAndValidate then matches those
 * references to installed apps, builds pages and runs them through HomeGridEngine.repair. Every
 * failure path returns a report with no plan instead of throwing.
 */
package com.elmedor.korelauncher.data

import android.util.Xml
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.StringReader
import java.util.Locale
import java.util.zip.ZipInputStream
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.xmlpull.v1.XmlPullParser

/**
 * Importer for layout and organization data exported by other launchers.
 *
 * Source-specific records are decoded into a small normalized model,
 * resolved against the installed launchable apps and repaired to the
 * target grid before the result is returned.
 */
internal object LauncherBackupImporter {
    /**
     * Read limits. The first caps the raw input. The next two cap each decompressed archive entry
     * and the running total over the candidate entries only. The entry count includes directories
     * and skipped entries, so an archive with many tiny files is still refused.
     */
    private const val MAX_FILE_BYTES = 32 * 1024 * 1024
    private const val MAX_ZIP_TOTAL_BYTES = 48 * 1024 * 1024
    private const val MAX_ZIP_ENTRY_BYTES = 8 * 1024 * 1024
    private const val MAX_ZIP_ENTRIES = 128
    /**
     * Parse limits. Folders and references are capped in NormalizedBuilder and in the JSON
     * walkers. Page indexes are clamped to 0..MAX_PAGES-1 both when parsed and when pages are
     * built.
     */
    private const val MAX_FOLDERS = 500
    private const val MAX_REFERENCES = 5_000
    private const val MAX_PAGES = 30

    // A whole Android package name: two or more dot-separated Java identifiers ("com.example.app").
    private val exactPackagePattern = Regex("[A-Za-z][A-Za-z0-9_]*(?:\\.[A-Za-z][A-Za-z0-9_]*)+")
    // A flattened ComponentName, "package/activity" or "package/.Activity": group 1 the package,
    // group 2 the activity.
    private val componentPattern =
        Regex("([A-Za-z][A-Za-z0-9_]*(?:\\.[A-Za-z][A-Za-z0-9_]*)+)/(\\.?[A-Za-z_$][A-Za-z0-9_$]*(?:\\.[A-Za-z_$][A-Za-z0-9_$]*)*)")
    // The component of an intent URI ("#Intent;...;component=pkg/.Activity;end"), whose slash may be
    // URL-encoded as %2F: group 1 the package, group 2 the activity.
    private val encodedIntentComponentPattern =
        Regex("component=([A-Za-z][A-Za-z0-9_]*(?:\\.[A-Za-z][A-Za-z0-9_]*)+)(?:/|%2[Ff])(\\.?[A-Za-z_$][A-Za-z0-9_$]*(?:\\.[A-Za-z_$][A-Za-z0-9_$]*)*)")

    /**
     * A separate subclass lets importBackup catch size-limit failures ahead of the general
     * Throwable handler and show the thrown message as the summary.
     */
    private class PayloadTooLargeException(message: String) : IllegalArgumentException(message)

    /**
     * One decoded text payload. name is the archive entry name, or the selected file name for a
     * non-archive input, and is only used in skip warnings.
     */
    private data class TextPayload(val name: String, val text: String)
    /**
     * The detected source plus every payload that decoded as text. An empty payload list means
     * nothing readable was found.
     */
    private data class PayloadBundle(val source: LauncherBackupSource, val payloads: List<TextPayload>)

    /**
     * Each branch returns a LauncherImportResult. Empty input, the KORE source, no text payloads
     * and no usable records each give UNSUPPORTED with a message. Any exception thrown while
     * reading or parsing gives FAILED. Only input that yields records reaches resolveAndValidate,
     * which can still return UNSUPPORTED when nothing matches an installed app.
     */
    fun importBackup(
        input: InputStream,
        fileName: String?,
        installedApps: List<AppInfo>,
        targetColumns: Int,
        targetRows: Int,
    ): LauncherImportResult = try {
        // Throws PayloadTooLargeException once more than 32 MiB have been read, so an oversized
        // file never gets past this line.
        val bytes = readBounded(input, MAX_FILE_BYTES)
        if (bytes.isEmpty()) unsupported(LauncherBackupSource.UNKNOWN, "The selected backup is empty.")
        else {
            val bundle = inspectPayloads(bytes, fileName)
            // Detection checks for the KORE source first, so a file of that format is refused
            // here, before any parsing, with a message pointing to the separate restore action.
            if (bundle.source == LauncherBackupSource.KORE) {
                unsupported(LauncherBackupSource.KORE, "This is a Kore backup. Use Restore Kore backup instead.")
            } else if (bundle.payloads.isEmpty()) {
                // The display name is used only for an identified source. UNKNOWN is replaced by
                // the word "launcher".
                unsupported(
                    bundle.source,
                    "This ${bundle.source.takeIf { it != LauncherBackupSource.UNKNOWN }?.displayName ?: "launcher"} backup is binary, encrypted, or from an unsupported version. Export it as JSON or XML when the source launcher offers that option."
                )
            } else {
                // A payload that fails to parse adds a warning instead of throwing, so a partly
                // readable backup still produces records.
                val normalized = parsePayloads(bundle)
                // dockApps and hiddenApps are null unless a dock or hidden marker was seen.
                // isNullOrEmpty treats "never seen" and "seen but empty" the same way.
                if (normalized.placements.isEmpty() && normalized.folders.isEmpty() &&
                    normalized.dockApps.isNullOrEmpty() && normalized.hiddenApps.isNullOrEmpty()
                ) {
                    unsupported(
                        normalized.source,
                        "No compatible app, folder, dock, or hidden-app records were found. " +
                            "This backup revision may be proprietary or encrypted.",
                        normalized.warnings,
                    )
                } else {
                    // The grid size is passed as given. resolveAndValidate clamps it before
                    // building the GridSpec.
                    resolveAndValidate(normalized, installedApps, targetColumns, targetRows)
                }
            }
        }
    } catch (e: PayloadTooLargeException) {
        // Must come before the Throwable catch, or size failures would get the generic "could not
        // be read" wording.
        LauncherImportResult(
            plan = null,
            report = LauncherImportReport(
                status = LauncherImportStatus.FAILED,
                source = LauncherBackupSource.UNKNOWN,
                importedApps = 0,
                importedFolders = 0,
                importedDockApps = 0,
                importedHiddenApps = 0,
                missingApps = 0,
                skippedWidgets = 0,
                summary = e.message ?: "The backup is too large to import safely.",
            ),
        )
    } catch (e: Throwable) {
        // Catches Throwable, not just Exception, so errors thrown during parsing are also turned
        // into a FAILED report.
        LauncherImportResult(
            plan = null,
            report = LauncherImportReport(
                status = LauncherImportStatus.FAILED,
                source = LauncherBackupSource.UNKNOWN,
                importedApps = 0,
                importedFolders = 0,
                importedDockApps = 0,
                importedHiddenApps = 0,
                missingApps = 0,
                skippedWidgets = 0,
                summary = "The backup could not be read safely: ${e.message ?: "invalid data"}.",
            ),
        )
    }

    /**
     * Builds the bundle in one pass. For an archive it reads each candidate entry under the
     * per-entry and total limits and keeps the ones that decode as text. Otherwise the whole input
     * is one payload. It then builds a keyword marker from all names plus the start of the
     * payloads and hands it to detectSource.
     */
    private fun inspectPayloads(bytes: ByteArray, fileName: String?): PayloadBundle {
        // Only the first two bytes ("PK") are compared. A non-archive file that starts with them
        // would be opened with ZipInputStream.
        val isZip = bytes.size >= 4 && bytes[0] == 'P'.code.toByte() &&
            bytes[1] == 'K'.code.toByte()
        val payloads = mutableListOf<TextPayload>()
        // Collects the file name and, later, every entry name, including directories and skipped
        // entries, so that names alone can identify the source.
        val names = mutableListOf(fileName ?: "")
        if (isZip) {
            var total = 0
            var entries = 0
            ZipInputStream(ByteArrayInputStream(bytes)).use { zip ->
                while (true) {
                    val entry = zip.nextEntry ?: break
                    // Counted before the entry is examined, so entry 129 throws even when it is a
                    // directory.
                    if (++entries > MAX_ZIP_ENTRIES) {
                        throw PayloadTooLargeException("The archive contains too many entries to import safely.")
                    }
                    names += entry.name
                    if (!entry.isDirectory && isCandidateEntry(entry.name)) {
                        // Only entries with a recognized text-like extension are read. All other
                        // entry data is skipped by closeEntry without counting toward the total.
                        val data = readBounded(zip, MAX_ZIP_ENTRY_BYTES)
                        total += data.size
                        if (total > MAX_ZIP_TOTAL_BYTES) {
                            throw PayloadTooLargeException("The expanded archive is too large to import safely.")
                        }
                        // An entry that reads fine but looks binary is dropped silently. It still
                        // counts toward the size total.
                        decodeText(data)?.let { payloads += TextPayload(entry.name, it) }
                    }
                    zip.closeEntry()
                }
            }
        } else {
            decodeText(bytes)?.let { payloads += TextPayload(fileName ?: "", it) }
        }
        // Caps the detection text at the first 4 payloads, 24,000 characters each, so keyword
        // search stays cheap on large exports.
        val marker = buildString {
            append(names.joinToString(" "))
            for (payload in payloads.take(4)) {
                append(' ')
                append(payload.text.take(24_000))
            }
        }
        return PayloadBundle(detectSource(marker, fileName), payloads)
    }

    /**
     * Matching is case-insensitive by extension only. Entry content is never examined to choose
     * candidates.
     */
    private fun isCandidateEntry(name: String): Boolean {
        val lower = name.lowercase(Locale.ROOT)
        return lower.endsWith(".json") || lower.endsWith(".xml") || lower.endsWith(".txt") ||
            lower.endsWith(".backup") || lower.endsWith(".bak") || lower.endsWith(".conf") ||
            lower.endsWith(".properties") || lower.endsWith(".prefs") || lower.endsWith(".novabackup")
    }

    /**
     * Returns null for data judged binary. A UTF-16 byte-order mark selects that charset.
     * Otherwise the data must have at most 1% zero bytes and is read as UTF-8. After decoding, no
     * more than 2% of characters may be replacement characters.
     */
    private fun decodeText(bytes: ByteArray): String? {
        if (bytes.isEmpty()) return null
        val text = when {
            // The byte-order mark is stripped before decoding so it does not become a leading
            // character.
            bytes.size >= 2 && bytes[0] == 0xFF.toByte() && bytes[1] == 0xFE.toByte() ->
                bytes.copyOfRange(2, bytes.size).toString(Charsets.UTF_16LE)
            bytes.size >= 2 && bytes[0] == 0xFE.toByte() && bytes[1] == 0xFF.toByte() ->
                bytes.copyOfRange(2, bytes.size).toString(Charsets.UTF_16BE)
            // Integer division sets the threshold. A 1,000-byte buffer fails with 11 or more zero
            // bytes, and any buffer under 100 bytes fails on a single zero. UTF-16 input without a
            // byte-order mark usually fails this check.
            bytes.count { it == 0.toByte() } > bytes.size / 100 -> return null
            else -> bytes.toString(Charsets.UTF_8)
        }
        val replacementCount = text.count { it == '\uFFFD' }
        // Example: 5,000 decoded characters allow up to 100 replacement characters. The 101st
        // rejects the payload.
        if (replacementCount > text.length / 50) return null
        // Removes a UTF-8 byte-order mark, which decodes to U+FEFF at the front of the text.
        return text.trimStart('\uFEFF')
    }

    /**
     * Keyword sniffing over the lowercased file name and marker text. The when checks are ordered,
     * so text that matches several sources gets the first one. Anything unmatched becomes GENERIC.
     * This function never returns UNKNOWN.
     */
    private fun detectSource(markers: String, fileName: String?): LauncherBackupSource {
        val text = "$fileName $markers".lowercase(Locale.ROOT)
        return when {
            "\"settings\"" in text && "\"home\"" in text && "\"filesbase\"" in text ||
                "kore-launcher-backup" in text -> LauncherBackupSource.KORE
            "novabackup" in text || "nova launcher" in text ||
                "teslacoil" in text || "com.teslacoilsw.launcher" in text -> LauncherBackupSource.NOVA
            "niagara" in text || "bitpit.launcher" in text -> LauncherBackupSource.NIAGARA
            "octopi" in text || "octopi launcher" in text -> LauncherBackupSource.OCTOPI
            else -> LauncherBackupSource.GENERIC
        }
    }

    /**
     * Each payload's first non-blank character picks the parser. All parsers write into the same
     * builder, so records from several archive entries merge and are deduplicated together. If no
     * placement or folder is found, the raw text is scanned for component strings as a last
     * resort.
     */
    private fun parsePayloads(bundle: PayloadBundle): NormalizedLauncherBackup {
        val builder = NormalizedBuilder(bundle.source)
        if (bundle.source == LauncherBackupSource.GENERIC) {
            // Because this warning is copied into the report, a GENERIC import can never reach
            // SUCCESS status in resolveAndValidate.
            builder.warnings += "The launcher format was not identified; only portable app records were considered."
        }
        for (payload in bundle.payloads) {
            val text = payload.text.trim()
            if (text.isEmpty()) continue
            // Isolates each payload. A malformed file adds a warning, and records already added by
            // earlier payloads, or by this one before it failed, are kept.
            runCatching {
                // A leading brace or bracket goes to JSON, an angle bracket to XML, and anything
                // else to line parsing. There is no content sniffing beyond this.
                when (text.first()) {
                    '{', '[' -> parseJson(JSONTokener(text).nextValue(), "root", builder, 0)
                    '<' -> parseXml(text, builder)
                    else -> parseText(text, builder)
                }
            }.onFailure {
                builder.warnings += "Skipped an unreadable section (${payload.name.ifBlank { "unnamed" }})."
            }
        }
        // The fallback runs only when placements and folders are both empty. Dock or hidden
        // records alone still trigger it. Every match lands on page 0 with no cell.
        if (builder.placements.isEmpty() && builder.folders.isEmpty()) {
            // Nothing structured was found: scan the raw text for component records.
            for (payload in bundle.payloads) {
                // Up to MAX_REFERENCES matches per payload are tried. addPlacement stops accepting
                // once the shared list is full.
                componentPattern.findAll(payload.text).take(MAX_REFERENCES).forEach {
                    cleanReference(it.groupValues[1], it.groupValues[2])?.let { ref ->
                        builder.addPlacement(ref, page = 0, col = null, row = null)
                    }
                }
            }
        }
        return builder.build()
    }

    /**
     * Scans at most 20,000 lines. A keyword on a line marks the dock or hidden list as present.
     * Widget lines are counted and skipped. Component strings and intent components on the line
     * become references, routed by addByContext using that same line as context.
     */
    private fun parseText(text: String, builder: NormalizedBuilder) {
        // Line-based fallback for plain-text exports.
        text.lineSequence().take(20_000).forEachIndexed { lineIndex, raw ->
            val line = raw.trim()
            if (line.isEmpty()) return@forEachIndexed
            val lower = line.lowercase(Locale.ROOT)
            // Marking happens before the widget check, so a widget line can still set the dock or
            // hidden flag.
            if (lower.contains("dock") || lower.contains("hotseat") || lower.contains("favoritebar")) {
                builder.markDockSeen()
            }
            if (lower.contains("hidden") || lower.contains("exclude") || lower.contains("blacklist")) {
                builder.markHiddenSeen()
            }
            if (looksLikeWidget(lower)) {
                builder.skipWidget()
                return@forEachIndexed
            }
            val refs = mutableSetOf<LauncherAppReference>()
            // A set is used because a component can match both patterns. A duplicate from the same
            // line is added once.
            componentPattern.findAll(line).forEach { match ->
                cleanReference(match.groupValues[1], match.groupValues[2])?.let(refs::add)
            }
            encodedIntentComponentPattern.findAll(line).forEach { match ->
                cleanReference(match.groupValues[1], match.groupValues[2])?.let(refs::add)
            }
            // Bare package names are tried only on lines whose wording suggests apps, so ordinary
            // key-value lines are not read as packages.
            if (refs.isEmpty() && contextSuggestsApps(lower)) {
                // Takes the text after the first "=", then after the first ":". Example: app =
                // "com.example.app" gives "com.example.app" once the quotes are trimmed.
                val afterEquals = line.substringAfter('=', line)
                val tail = afterEquals.substringAfter(':', afterEquals).trim('"', '\'', '{', '}')
                parseReference(tail)?.let(refs::add)
            }
            // The line index becomes the row hint. A later line therefore gets a higher row, and
            // large values are left for the grid repair to handle.
            refs.forEach { ref -> addByContext(builder, ref, lower, page = 0, col = null, row = lineIndex) }
        }
    }

    /**
     * Recursive walk that carries a dotted path such as root.apps[2].package. The path is the only
     * context for bare strings. Objects are handled by parseJsonObject. Numbers, booleans and
     * nulls are ignored.
     */
    private fun parseJson(value: Any?, path: String, builder: NormalizedBuilder, depth: Int) {
        // Stops at nesting depth 49, which limits recursion on very deep documents.
        if (depth > 48) return
        when (value) {
            is JSONObject -> parseJsonObject(value, path, builder, depth)
            is JSONArray -> {
                // Only the first MAX_REFERENCES elements of each array are visited.
                for (i in 0 until minOf(value.length(), MAX_REFERENCES)) {
                    parseJson(value.opt(i), "$path[$i]", builder, depth + 1)
                }
            }
            is String -> {
                val lowerPath = path.lowercase(Locale.ROOT)
                if (contextSuggestsApps(lowerPath)) {
                    parseReference(value)?.let { addByContext(builder, it, lowerPath, 0, null, null) }
                }
            }
        }
    }

    /**
     * Works on one object. It builds a context from the path and the type-like fields, sets the
     * dock and hidden flags, and skips widgets. A folder with children is recorded as a folder,
     * dock list or hidden list, and its children are not walked again. Any other object may yield
     * its own reference and then has its children walked.
     */
    private fun parseJsonObject(obj: JSONObject, path: String, builder: NormalizedBuilder, depth: Int) {
        // Only scalar fields with lowercased keys are kept, so the lookups below match keys in any
        // letter case.
        val metadata = scalarMap(obj)
        // Values from several type-like keys are joined. Example: type "folder" and container
        // "hotseat" give "folder hotseat", which routes the folder's children to the dock.
        val type = listOf("type", "itemtype", "item_type", "kind", "class", "container")
            .mapNotNull { metadata[it] }.joinToString(" ").lowercase(Locale.ROOT)
        val context = "$path $type".lowercase(Locale.ROOT)
        if (context.contains("dock") || context.contains("hotseat") || context.contains("favoritebar")) {
            builder.markDockSeen()
        }
        if (context.contains("hidden") || context.contains("exclude") || context.contains("blacklist")) {
            builder.markHiddenSeen()
        }
        // Returns before recursing, so references nested inside a widget object are never
        // collected.
        if (looksLikeWidget(context)) {
            builder.skipWidget()
            return
        }

        // A numeric page is clamped. A non-numeric page id gets the next free index in first-seen
        // order, through NormalizedBuilder.page.
        val pageValue = firstValue(metadata, "page", "screen", "screenid", "screen_id", "pageindex")
        val page = builder.page(pageValue)
        // Negative or non-numeric cells become null. Fractions are truncated.
        val cellColumn = firstInt(metadata, "cellx", "cell_x", "col", "column", "")
        val cellRow = firstInt(metadata, "celly", "cell_y", "row", "")

        // An object counts as a folder by its type text or by sitting under a folders array in the
        // path.
        if (type.contains("folder") || path.lowercase(Locale.ROOT).contains("folders[")) {
            val children = mutableListOf<LauncherAppReference>()
            collectReferences(
                firstJsonValue(obj, "children", "items", "apps", "contents", "members", "favorites"),
                children,
                0,
            )
            // A folder-like object with no references is not recorded as a folder. It falls
            // through to be treated as an ordinary object.
            if (children.isNotEmpty()) {
                if (contextContainsDock(context)) {
                    children.forEach(builder::addDock)
                } else if (context.contains("hidden") || context.contains("exclude") || context.contains("blacklist")) {
                    children.forEach(builder::addHidden)
                } else {
                    builder.addFolder(
                        NormalizedLauncherFolder(
                            name = firstValue(metadata, "name", "title", "label", "foldername") ?: "Folder",
                            apps = children,
                            page = page,
                            col = cellColumn,
                            row = cellRow,
                        ),
                    )
                }
                // Returning here keeps the folder's children from also being added as separate
                // placements by the recursive walk below.
                return
            }
        }

        // The object's own reference uses this object's page and cell.
        referenceFromMap(metadata)?.let { addByContext(builder, it, context, page, cellColumn, cellRow) }
        // Up to MAX_REFERENCES keys per object are walked, each with the path extended by its key.
        var count = 0
        val keys = obj.keys()
        while (keys.hasNext() && count < MAX_REFERENCES) {
            val key = keys.next()
            count += 1
            parseJson(obj.opt(key), "$path.$key", builder, depth + 1)
        }
    }

    /**
     * Streaming walk. Each start tag's attributes act like JSON metadata, and the stack of element
     * names gives the context. At most one folder is pending at a time: references in deeper
     * elements join it, and the folder is flushed when the parser reaches the end tag at the
     * folder's own depth.
     */
    private fun parseXml(text: String, builder: NormalizedBuilder) {
        val parser = Xml.newPullParser()
        // Namespace processing is off, so prefixed names stay literal and are matched as plain
        // text.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
        parser.setInput(StringReader(text))
        // Mirrors the open element stack. Start tags push and end tags pop, so the joined path
        // reflects the current nesting.
        val path = ArrayDeque<String>()
        var event = parser.eventType
        // A folder element found while another folder is pending is not opened as a new folder.
        // Its references go to the outer folder.
        var folder: PendingFolder? = null
        while (event != XmlPullParser.END_DOCUMENT) {
            when (event) {
                XmlPullParser.START_TAG -> {
                    val name = parser.name ?: ""
                    path.addLast(name)
                    val attrs = mutableMapOf<String, String>()
                    for (i in 0 until parser.attributeCount) {
                        // Attribute names are lowercased so the lookups match in any letter case.
                        // Values keep their case.
                        attrs[parser.getAttributeName(i).lowercase(Locale.ROOT)] = parser.getAttributeValue(i) ?: ""
                    }
                    val type = listOfNotNull(attrs["type"], attrs["itemtype"], attrs["class"], name)
                        .joinToString(" ").lowercase(Locale.ROOT)
                    // Example: in favorites > favorite with itemType "folder", the context becomes
                    // "favorites.favorite folder favorite", which contains "favorite" but no dock
                    // term.
                    val context = "${path.joinToString(".")} $type".lowercase(Locale.ROOT)
                    if (context.contains("dock") || context.contains("hotseat") || context.contains("favoritebar")) {
                        builder.markDockSeen()
                    }
                    if (context.contains("hidden") || context.contains("exclude") || context.contains("blacklist")) {
                        builder.markHiddenSeen()
                    }
                    if (looksLikeWidget(context)) {
                        builder.skipWidget()
                    } else {
                        val page = builder.page(firstValue(attrs, "page", "screen", "screenid", "pageindex"))
                        val col = firstInt(attrs, "cellx", "cell_x", "col", "column", "")
                        val row = firstInt(attrs, "celly", "cell_y", "row", "")
                        // A folder's own attributes are not read as an app reference. They only
                        // supply its name, page and cell.
                        if (type.contains("folder") && folder == null) {
                            folder = PendingFolder(
                                depth = parser.depth,
                                name = firstValue(attrs, "name", "title", "label", "foldername") ?: "Folder",
                                page = page,
                                col = col,
                                row = row,
                                context = context,
                            )
                        } else {
                            // A reference inside the pending folder goes to the folder. At the
                            // same depth or shallower, it is routed by its own context.
                            referenceFromMap(attrs)?.let { ref ->
                                if (folder != null && parser.depth > folder.depth) {
                                    folder.apps += ref
                                } else {
                                    addByContext(builder, ref, context, page, col, row)
                                }
                            }
                        }
                    }
                }
                XmlPullParser.END_TAG -> {
                    // The end tag at the folder's depth closes that element. The folder's context,
                    // taken at its start tag, decides between dock, hidden and a normal folder.
                    if (folder != null && parser.depth == folder.depth) {
                        when {
                            contextContainsDock(folder.context) -> {
                                folder.apps.forEach(builder::addDock)
                            }
                            folder.context.contains("hidden") || folder.context.contains("exclude") ||
                                folder.context.contains("blacklist") -> {
                                folder.apps.forEach(builder::addHidden)
                            }
                            else -> builder.addFolder(
                                NormalizedLauncherFolder(
                                    folder.name, folder.apps, folder.page, folder.col, folder.row,
                                ),
                            )
                        }
                        // Cleared so a later folder element can be opened.
                        folder = null
                    }
                    // Guarded pop keeps a stray end tag from throwing on an empty stack.
                    if (path.isNotEmpty()) path.removeLast()
                }
            }
            event = parser.next()
        }
    }

    /**
     * Folder state collected during the XML walk. depth is the parser depth of the folder element,
     * which deeper elements are compared against.
     */
    private data class PendingFolder(
        val depth: Int,
        val name: String,
        val page: Int,
        val col: Int?,
        val row: Int?,
        val context: String,
        val apps: MutableList<LauncherAppReference> = mutableListOf(),
    )

    /**
     * Shared sink for every parser. It deduplicates records by lowercased package/activity keys,
     * caps list sizes, tracks whether dock or hidden data appeared at all, and maps page ids to
     * indexes. build snapshots the result.
     */
    private class NormalizedBuilder(val source: LauncherBackupSource) {
        val placements = mutableListOf<NormalizedLauncherPlacement>()
        val folders = mutableListOf<NormalizedLauncherFolder>()
        private val dock = mutableListOf<LauncherAppReference>()
        private val hidden = mutableListOf<LauncherAppReference>()
        val warnings = linkedSetOf<String>()
        /**
         * Keeps non-numeric page ids in first-seen order so each id keeps one index across all
         * payloads.
         */
        private val pageIds = LinkedHashMap<String, Int>()
        /**
         * Placement keys include page and cell, so the same app at two positions is kept twice
         * here. resolveAndValidate later keeps only the first.
         */
        private val placementKeys = HashSet<String>()
        private val folderKeys = HashSet<String>()
        private val dockKeys = HashSet<String>()
        private val hiddenKeys = HashSet<String>()
        /**
         * The seen flags make dock and hidden lists non-null even when no app was added, because a
         * marker alone sets them.
         */
        var dockSeen = false
        var hiddenSeen = false
        var skippedWidgets = 0

        /**
         * Sets the flag before the cap check, so a full or duplicate add still marks the dock as
         * present.
         */
        fun addDock(ref: LauncherAppReference) {
            dockSeen = true
            if (dock.size < MAX_REFERENCES && dockKeys.add(ref.referenceKey())) dock += ref
        }

        fun addHidden(ref: LauncherAppReference) {
            hiddenSeen = true
            if (hidden.size < MAX_REFERENCES && hiddenKeys.add(ref.referenceKey())) hidden += ref
        }

        /**
         * A folder with no apps, or beyond MAX_FOLDERS, is dropped. The name is sanitized and the
         * apps deduplicated before the key is built, so two folders that differ only by removed
         * characters collapse into one.
         */
        fun addFolder(folder: NormalizedLauncherFolder) {
            if (folders.size >= MAX_FOLDERS || folder.apps.isEmpty()) return
            val safe = folder.copy(name = sanitizeFolderName(folder.name), apps = folder.apps.distinctBy { it.referenceKey() }.take(MAX_REFERENCES))
            // The key uses the sanitized name, page, cell and ordered app keys. The same apps in a
            // different order form a distinct folder.
            val key = "${safe.name}|${safe.page}|${safe.col}|${safe.row}|${safe.apps.joinToString { it.referenceKey() }}"
            if (folderKeys.add(key)) folders += safe
        }

        /**
         * First come wins up to MAX_REFERENCES. Duplicates at the same app and position are
         * ignored.
         */
        fun addPlacement(ref: LauncherAppReference, page: Int, col: Int?, row: Int?) {
            if (placements.size >= MAX_REFERENCES) return
            val key = "${ref.referenceKey()}|$page|$col|$row"
            if (placementKeys.add(key)) placements += NormalizedLauncherPlacement(ref, page, col, row)
        }

        fun markDockSeen() { dockSeen = true }
        fun markHiddenSeen() { hiddenSeen = true }
        /**
         * Saturates at MAX_REFERENCES instead of growing without limit.
         */
        fun skipWidget() { skippedWidgets = (skippedWidgets + 1).coerceAtMost(MAX_REFERENCES) }

        /**
         * A blank page gives 0. A numeric page is clamped: "42" gives 29, "-3" gives 0. A named
         * page gets the next index: "left" then "home" give 0 and 1. Every new name after the 30th
         * shares index 29.
         */
        fun page(raw: String?): Int {
            val value = raw?.trim().orEmpty()
            if (value.isEmpty()) return 0
            value.toIntOrNull()?.let { return it.coerceIn(0, MAX_PAGES - 1) }
            return pageIds.getOrPut(value) { pageIds.size.coerceAtMost(MAX_PAGES - 1) }
        }

        /**
         * Lists are passed as the builder's own instances. dockApps and hiddenApps are null when
         * no marker was seen.
         */
        fun build(): NormalizedLauncherBackup = NormalizedLauncherBackup(
            source = source,
            placements = placements,
            folders = folders,
            dockApps = dock.takeIf { dockSeen },
            hiddenApps = hidden.takeIf { hiddenSeen },
            skippedWidgetCount = skippedWidgets,
            warnings = warnings.toList(),
        )
    }

    /**
     * Tries a component string first, then an intent component, and last treats the whole trimmed
     * value as a bare package. Returns null when the package part fails the package pattern.
     */
    private fun parseReference(raw: String?): LauncherAppReference? {
        val value = raw?.trim()?.trim('"', '\'', '{', '}') ?: return null
        componentPattern.find(value)?.let { return cleanReference(it.groupValues[1], it.groupValues[2]) }
        encodedIntentComponentPattern.find(value)?.let {
            return cleanReference(it.groupValues[1], it.groupValues[2])
        }
        // Example: "com.example.app" gives a reference with no activity. "Calculator" gives null
        // because it has no dot.
        return cleanReference(value, null)
    }

    /**
     * A component-like field wins over separate package and activity fields. If none is present, a
     * package field is required, and the activity field is optional.
     */
    private fun referenceFromMap(values: Map<String, String>): LauncherAppReference? {
        parseReference(
            firstValue(values, "component", "componentname", "component_name", "intent", "uri", "launchintent"),
        )?.let { return it }
        // "class" is also read as an activity name, so an object whose class field holds a type
        // word and not an activity gets that word as its activity.
        val packageName = firstValue(values, "packagename", "package_name", "package", "pkg", "applicationid", "app_package")
            ?: return null
        val activity = firstValue(
            values,
            "activityname", "activity_name", "activity", "classname", "class_name", "class",
        )
        return cleanReference(packageName, activity)
    }

    /**
     * Strips braces and quotes, splits "pkg/activity" when no activity was passed, drops "#..."
     * suffixes and a trailing ";end", and rejects invalid package names. Example:
     * "{com.example.app/.Main}" gives package com.example.app with activity ".Main".
     */
    private fun cleanReference(packageRaw: String, activityRaw: String?): LauncherAppReference? {
        var packageName = packageRaw.trim().trim('{', '}', '"', '\'')
        var activity = activityRaw?.trim()?.trim('{', '}', '"', '\'')?.takeIf(String::isNotBlank)
        if ('/' in packageName) {
            val parts = packageName.split('/', limit = 2)
            packageName = parts[0]
            if (activity == null) activity = parts.getOrNull(1)
        }
        packageName = packageName.substringBefore('#').trim()
        // Must match in full. A value with spaces, a leading digit or a single segment is
        // rejected.
        if (!exactPackagePattern.matches(packageName)) return null
        activity = activity?.substringBefore('#')?.substringBefore(";end")?.takeIf(String::isNotBlank)
        return LauncherAppReference(packageName, activity)
    }

    /**
     * Matches each reference to an installed app. Folders claim their apps first, so placements,
     * deduplicated to the first per app, skip any app already in a folder. Pages are built from
     * clamped indexes and repaired to the clamped grid, and the report is assembled. Returns
     * UNSUPPORTED when nothing at all resolves.
     */
    private fun resolveAndValidate(
        normalized: NormalizedLauncherBackup,
        installedApps: List<AppInfo>,
        targetColumns: Int,
        targetRows: Int,
    ): LauncherImportResult {
        // Groups installed apps by lowercased package and sorts each group by label, then key. The
        // fallback to the first candidate is therefore the same on every run.
        val installedByPackage = installedApps.groupBy { it.packageName.lowercase(Locale.ROOT) }
            .mapValues { (_, apps) -> apps.sortedWith(compareBy<AppInfo> { it.label }.thenBy { it.key }) }
        val missing = linkedSetOf<String>()

        // Every unmatched package is recorded in missing, once per reference key. A package that
        // is installed but has no matching activity falls back to its first candidate and is not
        // counted as missing.
        fun resolve(ref: LauncherAppReference): AppInfo? {
            val candidates = installedByPackage[ref.packageName.lowercase(Locale.ROOT)].orEmpty()
            if (candidates.isEmpty()) {
                missing += ref.referenceKey()
                return null
            }
            val activity = ref.activityName?.trim()?.takeIf(String::isNotEmpty)
            if (activity != null) {
                // Example: package com.example.app with activity ".Main" or "Main" gives
                // com.example.app.Main. "org.lib.Main" is used as written. The last check also
                // accepts any installed activity ending in ".Main".
                val fullActivity = when {
                    activity.startsWith('.') -> ref.packageName + activity
                    '.' !in activity -> ref.packageName + "." + activity
                    else -> activity
                }
                candidates.firstOrNull {
                    it.activityName.equals(fullActivity, ignoreCase = true) ||
                        it.activityName.equals(activity, ignoreCase = true) ||
                        it.activityName.endsWith(".$activity", ignoreCase = true)
                }?.let { return it }
            }
            return candidates.first()
        }

        // App keys already placed in a folder, in insertion order. add returns false for a repeat,
        // so filter(consumed::add) keeps an app only in the first folder that lists it.
        val consumed = linkedSetOf<String>()
        val resolvedFolders = mutableListOf<ResolvedFolder>()
        for (folder in normalized.folders) {
            val keys = folder.apps.mapNotNull(::resolve)
                .map(AppInfo::key)
                .distinct()
                .filter(consumed::add)
            if (keys.isNotEmpty()) resolvedFolders += ResolvedFolder(folder, keys)
        }
        // Order matters. distinctBy keeps the first placement of each app before apps already used
        // in folders are removed.
        val resolvedPlacements = normalized.placements.mapNotNull { placement ->
            resolve(placement.app)?.let { placement to it.key }
        }
            .distinctBy { (_, key) -> key }
            .filterNot { (_, key) -> key in consumed }

        // The dock keeps at most 20 distinct apps, in first-seen order. Hidden apps become a set
        // with no limit.
        val dock = normalized.dockApps?.mapNotNull(::resolve)?.map(AppInfo::key)?.distinct()
            ?.take(20)
        val hidden = normalized.hiddenApps?.mapNotNull(::resolve)?.map(AppInfo::key)
            ?.toSet()

        // The grid is clamped to 1..12 columns and 1..64 rows, whatever size the caller passes.
        val spec = HomeGridEngine.GridSpec(
            columns = targetColumns.coerceIn(1, 12),
            rows = targetRows.coerceIn(1, 64),
        )
        // Example: the highest page used is 3, so 4 pages are built. An empty backup gives 1, and
        // the count never exceeds 30.
        val pageCount = (
            maxOf(
                resolvedPlacements.maxOfOrNull { it.first.page } ?: 0,
                resolvedFolders.maxOfOrNull { it.source.page } ?: 0,
            ) + 1
            ).coerceIn(1, MAX_PAGES)
        val pagePositions = MutableList(pageCount) { mutableListOf<HomeItemPosition>() }
        val pageFolders = MutableList(pageCount) { mutableListOf<HomeFolder>() }
        // Folders are added before placements, so their positions come first on each page.
        for (resolved in resolvedFolders) {
            val page = resolved.source.page.coerceIn(0, pageCount - 1)
            // Each folder gets a new id, and its position entry uses that id as the item key.
            val id = HomeLayout.newFolderId()
            pageFolders[page] += HomeFolder(id, sanitizeFolderName(resolved.source.name), resolved.keys)
            pagePositions[page] += HomeItemPosition(id, resolved.source.col ?: 0, resolved.source.row ?: 0)
        }
        // A missing cell becomes 0,0. Overlapping cells are left for HomeGridEngine.repair.
        for ((placement, key) in resolvedPlacements) {
            val page = placement.page.coerceIn(0, pageCount - 1)
            pagePositions[page] += HomeItemPosition(
                key,
                placement.col ?: 0,
                placement.row ?: 0,
            )
        }
        // A layout is built only when the backup had placements or folders and at least one of
        // them resolved. Otherwise the plan carries only dock and hidden data.
        val restoredLayout = if (normalized.placements.isNotEmpty() || normalized.folders.isNotEmpty()) {
            if (pagePositions.any(MutableList<HomeItemPosition>::isNotEmpty)) {
                HomeLayout(List(pageCount) { index -> HomePage(
                    HomeLayout.newPageId(), pagePositions[index], pageFolders[index],
                ) })
            } else null
        } else null

        val repaired = restoredLayout?.let { HomeGridEngine.repair(it, spec) }
        // Dock and hidden lists that resolved to nothing do not count, so a backup whose apps are
        // all missing ends here.
        if (repaired == null && dock.isNullOrEmpty() && hidden.isNullOrEmpty()) {
            return unsupported(
                normalized.source,
                "No apps in this backup match launchable apps currently installed on the device.",
                normalized.warnings,
            )
        }
        // Warnings come from parsing, then widget and missing-app notes. Any warning at all makes
        // the status PARTIAL.
        val warnings = normalized.warnings.toMutableList()
        if (normalized.skippedWidgetCount > 0) {
            warnings += "External Android widgets were skipped because AppWidget IDs cannot be transferred between launchers."
        }
        if (missing.isNotEmpty()) warnings += "${missing.size} referenced app(s) are not installed or no longer launchable."
        // SUCCESS requires no missing apps, no skipped widgets and an empty warnings list.
        val status = if (missing.isEmpty() && normalized.skippedWidgetCount <= 0 &&
            warnings.isEmpty()
        ) {
            LauncherImportStatus.SUCCESS
        } else LauncherImportStatus.PARTIAL
        // The app count is read from the repaired layout's keys, not from the number of resolved
        // placements.
        val importedApps = repaired?.allKeys?.size ?: 0
        val summaryParts = buildList {
            add("$importedApps app${if (importedApps == 1) "" else ""}")
            if (resolvedFolders.isNotEmpty()) add("${resolvedFolders.size} folder${if (resolvedFolders.size == 1) "" else ""}")
            if (!dock.isNullOrEmpty()) add("${dock.size} dock app${if (dock.size == 1) "" else ""}")
            if (!hidden.isNullOrEmpty()) add("${hidden.size} hidden app${if (hidden.size == 1) "" else ""}")
        }
        // Becomes null when blank, so the summary omits the parenthesized detail.
        val detail = buildList {
            if (missing.isNotEmpty()) add("${missing.size} missing")
            if (normalized.skippedWidgetCount > 0) add("${normalized.skippedWidgetCount} widget${if (normalized.skippedWidgetCount == 1) "" else ""} skipped")
        }.joinToString().ifBlank { null }

        // The plan carries the repaired layout, or null, plus the dock list and hidden set. A null
        // dock or hidden value means the backup gave no such data.
        return LauncherImportResult(
            plan = LauncherImportPlan(repaired, dock, hidden),
            report = LauncherImportReport(
                status = status,
                source = normalized.source,
                importedApps = importedApps,
                importedFolders = resolvedFolders.size,
                importedDockApps = dock?.size ?: 0,
                importedHiddenApps = hidden?.size ?: 0,
                missingApps = missing.size,
                skippedWidgets = normalized.skippedWidgetCount,
                warnings = warnings,
                summary = "Imported ${summaryParts.joinToString()} from ${normalized.source.displayName}${detail?.let { " ($it)" } ?: ""}.",
            ),
        )
    }

    /**
     * Pairs a normalized folder with its resolved app keys, in folder order with cross-folder
     * repeats removed.
     */
    private data class ResolvedFolder(
        val source: NormalizedLauncherFolder,
        val keys: List<String>,
    )

    /**
     * Result with no plan and zero counts. Warnings are kept so parse notes still reach the
     * report.
     */
    private fun unsupported(
        source: LauncherBackupSource,
        message: String,
        warnings: List<String> = emptyList(),
    ) = LauncherImportResult(
        plan = null,
        report = LauncherImportReport(
            status = LauncherImportStatus.UNSUPPORTED,
            source = source,
            importedApps = 0,
            importedFolders = 0,
            importedDockApps = 0,
            importedHiddenApps = 0,
            missingApps = 0,
            skippedWidgets = 0,
            warnings = warnings,
            summary = message,
        ),
    )

    /**
     * Lowercased package/activity, used as the key for every deduplication. A reference with no
     * activity ends with the slash.
     */
    private fun LauncherAppReference.referenceKey(): String = buildString {
        append(packageName.lowercase(Locale.ROOT))
        append('/')
        append(activityName.orEmpty().lowercase(Locale.ROOT))
    }

    /**
     * Removes separators and control characters, trims, and falls back to "Folder" when nothing is
     * left. The result is cut to 40 characters, and that cut can leave trailing spaces.
     */
    private fun sanitizeFolderName(raw: String): String = raw.filterNot {
        it == '|' || it == '~' || it == ';' || it == ',' ||
            it == '\u0001' || it == '\u0002' || it == '\u0003' || it == '\n' || it == '\r'
    }.trim().ifBlank { "Folder" }.take(40)

    /**
     * Plain substring checks, so any path containing "app" matches, including words such as
     * "apple" or "happy".
     */
    private fun contextSuggestsApps(context: String): Boolean =
        "app" in context || "package" in context || "component" in context ||
            "favorite" in context || "dock" in context || "hotseat" in context ||
            "hidden" in context || "exclude" in context || "blacklist" in context

    private fun contextContainsHidden(context: String): Boolean =
        "hidden" in context || "exclude" in context || "blacklist" in context

    /**
     * Unlike contextSuggestsApps, "favorite" alone is not a dock term, but "favoritebar" is.
     */
    private fun contextContainsDock(context: String): Boolean =
        "dock" in context || "hotseat" in context || "favoritebar" in context

    /**
     * Hidden is checked before dock, so a context with both words, such as "dock.hidden", sends
     * the reference to the hidden list. Anything else becomes a placement.
     */
    private fun addByContext(
        builder: NormalizedBuilder,
        ref: LauncherAppReference,
        context: String,
        page: Int,
        col: Int?,
        row: Int?,
    ) {
        when {
            contextContainsHidden(context) -> builder.addHidden(ref)
            contextContainsDock(context) -> builder.addDock(ref)
            else -> builder.addPlacement(ref, page, col, row)
        }
    }

    /**
     * Any context containing "widget", or "gadget", counts, wherever it appears in the path.
     */
    private fun looksLikeWidget(context: String): Boolean =
        "appwidget" in context || "widget" in context || "gadget" in context

    /**
     * Gathers every reference under a folder's child value, in walk order and without
     * deduplicating. An object contributes its own reference and then its children's. Depth stops
     * past 24 and the list stops at MAX_REFERENCES.
     */
    private fun collectReferences(
        value: Any?,
        out: MutableList<LauncherAppReference>,
        depth: Int,
    ) {
        if (value == null || depth > 24 || out.size >= MAX_REFERENCES) return
        when (value) {
            is JSONObject -> {
                referenceFromMap(scalarMap(value))?.let(out::add)
                val keys = value.keys()
                while (keys.hasNext() && out.size < MAX_REFERENCES) {
                    collectReferences(value.opt(keys.next()), out, depth + 1)
                }
            }
            is JSONArray -> {
                for (i in 0 until minOf(value.length(), MAX_REFERENCES)) {
                    collectReferences(value.opt(i), out, depth + 1)
                    if (out.size >= MAX_REFERENCES) break
                }
            }
            is String -> parseReference(value)?.let(out::add)
        }
    }

    /**
     * Keeps only string, number and boolean fields, under lowercased keys. If two keys differ only
     * by case, the later one overwrites the earlier.
     */
    private fun scalarMap(obj: JSONObject): Map<String, String> {
        val map = LinkedHashMap<String, String>()
        val keys = obj.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            when (val value = obj.opt(key)) {
                is String, is Number, is Boolean -> map[key.lowercase(Locale.ROOT)] = value.toString()
            }
        }
        return map
    }

    /**
     * Returns the first non-blank value in the order the names are given, so earlier names take
     * priority.
     */
    private fun firstValue(values: Map<String, String>, vararg names: String): String? =
        names.firstNotNullOfOrNull { values[it]?.takeIf(String::isNotBlank) }

    private fun firstInt(values: Map<String, String>, vararg names: String): Int? {
        val raw = firstValue(values, *names) ?: return null
        // Parsed as a double and truncated: "2.7" gives 2 and "3" gives 3. A negative result or
        // non-numeric text gives null.
        val value = raw.toDoubleOrNull()?.toInt() ?: return null
        return value.takeIf { it >= 0 }
    }

    /**
     * Matches names without regard to case and returns the first name present, in the given order.
     * A key whose value is JSON null comes back as JSONObject.NULL, which collectReferences
     * ignores.
     */
    private fun firstJsonValue(obj: JSONObject, vararg names: String): Any? {
        val byLowerKey = linkedMapOf<String, String>()
        val keys = obj.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            byLowerKey[key.lowercase(Locale.ROOT)] = key
        }
        for (name in names) {
            byLowerKey[name]?.let(obj::opt)?.let { return it }
        }
        return null
    }

    /**
     * Reads in 16 KiB chunks and throws once the running count passes maxBytes, so at most one
     * chunk past the limit is ever read. The output buffer starts at no more than 64 KiB.
     */
    private fun readBounded(input: InputStream, maxBytes: Int): ByteArray {
        val out = ByteArrayOutputStream(minOf(maxBytes, 64 * 1024))
        val buffer = ByteArray(16 * 1024)
        var total = 0
        while (true) {
            val count = input.read(buffer)
            if (count < 0) break
            total += count
            // Checked before writing, so the over-limit chunk is never copied into the output.
            if (total > maxBytes) {
                throw PayloadTooLargeException("The selected backup is too large to import safely.")
            }
            out.write(buffer, 0, count)
        }
        return out.toByteArray()
    }
}
