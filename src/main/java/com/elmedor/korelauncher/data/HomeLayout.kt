/*
 * Home layout model made of pages of item positions and folders, where key prefixes mark non-app
 * items and id generators join a base-36 timestamp with a random base-36 suffix.
 */
package com.elmedor.korelauncher.data

const val FOLDER_PREFIX = "folder:"
const val KWIDGET_PREFIX = "kwidget:"
const val NATIVE_PREFIX = "native:"
const val STACK_PREFIX = "stack:"
const val WIDGET_PREFIX = "widget:"

data class HomeLayout(val pages: List<HomePage>) {
    /**
     * Collects app keys only: unprefixed item keys plus every folder's appKeys, deduplicated
     * across all pages.
     */
    val allKeys: Set<String> get() = pages.flatMap { page ->
        page.items
            .filter { !it.isFolder && !it.isWidget && !it.isKoreWidget && !it.isNativeWidget && !it.isStack }
            .map { it.key } + page.folders.flatMap { it.appKeys }
    }.toSet()

    companion object {
        // Starts with one page holding no items.
        fun empty() = HomeLayout(listOf(HomePage(newPageId(), emptyList())))
        fun newFolderId(): String = "${FOLDER_PREFIX}f${System.currentTimeMillis().toString(36)}${(0..999).random().toString(36)}"
        fun newPageId(): String = "p${System.currentTimeMillis().toString(36)}${(0..999).random().toString(36)}"
        fun newStackId(): String = "${STACK_PREFIX}s${System.currentTimeMillis().toString(36)}${(0..999).random().toString(36)}"
    }
}
