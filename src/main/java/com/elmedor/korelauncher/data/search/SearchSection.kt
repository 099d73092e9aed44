/*
 * Lists the groups that search results are sorted into.
 */
package com.elmedor.korelauncher.data.search

enum class SearchSection { TOP, APPS, CONTACTS, SETTINGS, FILES, RECENTS, WEB }
