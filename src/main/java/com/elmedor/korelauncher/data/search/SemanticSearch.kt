/*
 * Matches a search query against a fixed table of synonym groups and returns the installed apps
 * that belong to any matching group. matches normalises the query, selects every group with a
 * matching trigger, then merges those groups' categories and hints. It keeps each app whose OS
 * category is in the merged set or whose package name or label contains a hint. Nothing is
 * mutated, so calls are independent and need no particular order.
 */
package com.elmedor.korelauncher.data.search

import android.content.pm.ApplicationInfo
import com.elmedor.korelauncher.data.AppInfo

/**
 * A tiny on-device "semantic" matcher: maps a user's query — which may be an
 * intent ("I want to talk", "watch something") rather than a literal app name
 * — onto installed apps by OS category and/or package/label hints.
 *
 * This is a hand-authored synonym table, not an embedding model: it's
 * deterministic and fully offline.
 */
object SemanticSearch {

    /**
     * Triggers are compared against the whole query. Categories are ApplicationInfo category
     * constants. Hints are matched case-insensitively as substrings of an app's package name or
     * label. A group with an empty category set can match apps only through its hints.
     */
    private data class Group(
        val triggers: List<String>,
        val categories: Set<Int>,
        val hints: List<String>
    )

    /**
     * The order of the groups has no effect on the results, because all matching groups are merged
     * before any app is tested. The output order always follows the input apps list.
     */
    private val groups = listOf(
        Group(listOf("money", "bank", "banking", "pay", "payment", "wallet", "finance", "cash", "upi", "transfer"),
            emptySet(),
            listOf("bank", "pay", "upi", "wallet", "paytm", "phonepe", "gpay", "googlepay", "cash", "money", "finance", "venmo", "revolut", "paypal", "stripe")),
        Group(listOf("talk", "chat", "message", "messaging", "messages", "text", "sms", "dm"),
            setOf(ApplicationInfo.CATEGORY_SOCIAL),
            listOf("whatsapp", "telegram", "messenger", "signal", "message", "sms", "chat", "discord", "slack", "wechat", "line", "viber")),
        Group(listOf("social", "feed"),
            setOf(ApplicationInfo.CATEGORY_SOCIAL),
            listOf("instagram", "facebook", "twitter", "threads", "snapchat", "tiktok", "reddit", "mastodon", "bluesky")),
        Group(listOf("photo", "photos", "pic", "picture", "gallery", "camera", "image"),
            setOf(ApplicationInfo.CATEGORY_IMAGE),
            listOf("camera", "gallery", "photos", "photo", "lightroom", "snapseed", "pixlr")),
        Group(listOf("music", "song", "songs", "audio", "podcast"),
            setOf(ApplicationInfo.CATEGORY_AUDIO),
            listOf("spotify", "music", "ytmusic", "soundcloud", "deezer", "tidal", "audio", "podcast", "pandora")),
        Group(listOf("video", "movie", "watch", "stream", "film"),
            setOf(ApplicationInfo.CATEGORY_VIDEO),
            listOf("youtube", "netflix", "prime", "video", "hotstar", "disney", "hulu", "twitch", "max")),
        Group(listOf("game", "games", "gaming"),
            setOf(ApplicationInfo.CATEGORY_GAME),
            listOf("game", "games")),
        Group(listOf("map", "maps", "navigate", "navigation", "direction", "directions", "gps"),
            setOf(ApplicationInfo.CATEGORY_MAPS),
            listOf("maps", "waze", "navigation")),
        Group(listOf("mail", "email", "inbox"),
            emptySet(),
            listOf("gmail", "outlook", "mail", "email", "proton", "yahoo")),
        Group(listOf("browser", "web", "internet", "browse"),
            emptySet(),
            listOf("chrome", "browser", "firefox", "edge", "opera", "brave", "duckduckgo")),
        Group(listOf("work", "office", "docs", "document", "productivity", "notes", "note"),
            setOf(ApplicationInfo.CATEGORY_PRODUCTIVITY),
            listOf("docs", "sheets", "office", "word", "excel", "notion", "keep", "notes", "drive", "onedrive", "evernote")),
        Group(listOf("shop", "shopping", "store", "buy"),
            emptySet(),
            listOf("amazon", "shop", "store", "ebay", "aliexpress", "flipkart", "shein", "etsy")),
        Group(listOf("food", "eat", "order", "delivery"),
            emptySet(),
            listOf("ubereats", "food", "zomato", "swiggy", "doordash", "deliveroo", "grubhub")),
        Group(listOf("ride", "taxi", "cab", "transport"),
            emptySet(),
            listOf("uber", "ola", "lyft", "cab", "grab", "bolt")),
        Group(listOf("news", "headlines"),
            setOf(ApplicationInfo.CATEGORY_NEWS),
            listOf("news", "bbc", "cnn")),
    )

    /**
     * Returns a filtered sublist of apps in their original order, each app at most once. For
     * example, "mus" is a prefix of "music", so the audio group fires. "messages app" starts with
     * the trigger "message", so the chat group fires.
     */
    fun matches(query: String, apps: List<AppInfo>): List<AppInfo> {
        // The query is lowercased because every trigger is lowercase and is compared with exact
        // equality or startsWith.
        val q = query.trim().lowercase()
        // A single character such as "m" would otherwise be a prefix of many triggers, such as
        // "money", "message" and "music", and would fire most groups at once.
        if (q.length < 2) return emptyList()
        // A group fires when the query and a trigger are equal or one is a prefix of the other.
        val matched = groups.filter { g -> g.triggers.any { t -> t == q || t.startsWith(q) || q.startsWith(t) } }
        // When no trigger matches, the app list is not scanned at all.
        if (matched.isEmpty()) return emptyList()
        // The set removes repeated categories, such as CATEGORY_SOCIAL, which appears in both the
        // chat and social groups.
        val cats = matched.flatMap { it.categories }.toSet()
        val hints = matched.flatMap { it.hints }
        // An app with a negative category never matches by category and can only match through a
        // hint. For example, the query "taxi" fires the ride group, and an app labelled "Uber"
        // matches because "uber" is found in the label, ignoring case.
        return apps.filter { a ->
            (a.category >= 0 && cats.contains(a.category)) ||
                hints.any { h ->
                    a.packageName.contains(h, true) || a.label.contains(h, true)
                }
        }
    }
}
