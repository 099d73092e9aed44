/*
 * Sorts apps into fixed categories and builds a launcher layout plan from package names and
 * labels. categoryFor checks the lowercased package name plus label against ordered keyword lists,
 * then falls back to the system category, and otherwise returns OTHER. isCommunication uses a
 * separate keyword list, and plan checks it first, so a messaging app never reaches a category
 * folder. plan then groups the remaining apps, turns each category with two or more apps into a
 * folder in a fixed display order, and pools the rest as loose apps. The object holds no mutable
 * state, so its methods can be called in any order.
 */
package com.elmedor.korelauncher.data.intelligence

import android.content.pm.ApplicationInfo
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.AppInfo

/**
 * App intelligence: categorizes the user's apps on-device and decides how to organize them.
 * Pure and offline — keyword matching plus the system's own category.
 */
object AppClassifier {

    /**
     * Each category carries a string resource id for its label. Declaration order here does not
     * decide folder order, because plan sets that separately.
     */
    enum class Category(
        @androidx.annotation.StringRes val labelRes: Int
    ) {
        GAMES(R.string.library_cat_games),
        SOCIAL(R.string.library_cat_social),
        MUSIC(R.string.library_cat_audio),
        VIDEO(R.string.library_cat_video),
        PHOTOS(R.string.library_cat_photos),
        NEWS(R.string.library_cat_news),
        NAVIGATION(R.string.library_cat_navigation),
        PRODUCTIVITY(R.string.library_cat_productivity),
        SHOPPING(R.string.cat_shopping),
        FINANCE(R.string.cat_finance),
        TRAVEL(R.string.cat_travel),
        HEALTH(R.string.cat_health),
        EDUCATION(R.string.cat_education),
        TOOLS(R.string.cat_tools),
        OTHER(R.string.library_cat_other),
    }

    /** Communication-ish apps are kept out of the category folders — never hidden. */
    private val communicationKeywords = listOf(
        "dialer", "incall", "telecom", "contacts", "phone.call", ".phone", "messaging", "messages",
        ".mms", ".sms", "android.apps.messaging", "whatsapp", "telegram", "org.thoughtcrime.securesms",
        "signal", "facebook.orca", "messenger", "viber", "wechat", "jp.naver.line", "skype", "discord",
        "kik", "kakao", "imo.android", "truecaller",
    )

    /**
     * Ordered keyword buckets — the FIRST match wins, so the ordering encodes precedence. Specific
     * intents (finance, travel, shopping) beat the generic TOOLS bucket, and anything unknown lands in
     * OTHER rather than being guessed wrong. Keywords match against package name + label, lowercased.
     */
    private val keywordCategories: List<Pair<List<String>, Category>> = listOf(
        listOf("game", "games", "gameloft", "supercell", "king.", "miniclip", "playrix", "ea.game",
            "roblox", "pubg", "garena", "mojang", "unity") to Category.GAMES,
        listOf("instagram", "facebook", "twitter", ".x.", "snapchat", "tiktok", "reddit", "pinterest",
            "tumblr", "linkedin", "threads", "mastodon", "bsky", "social") to Category.SOCIAL,
        listOf("spotify", "music", "soundcloud", "deezer", "pandora", "audio", "podcast", "shazam",
            "tidal", "saavn", "gaana", "wynk") to Category.MUSIC,
        listOf("youtube", "netflix", "hulu", "primevideo", "disney", "video", "hotstar", "twitch",
            "vlc", "mxplayer", "hbo", "player") to Category.VIDEO,
        listOf("camera", "photo", "gallery", "lightroom", "snapseed", "picsart", "vsco", "canva",
            "gphotos") to Category.PHOTOS,
        listOf("news", "bbc", "cnn", "nytimes", "guardian", "flipboard", "feedly", "reuters",
            "medium") to Category.NEWS,
        listOf("maps", "navigation", "waze", "uber", "lyft", "ola", "transit", "gps",
            "here.app") to Category.NAVIGATION,
        listOf("docs", "sheets", "slides", "office", "word", "excel", "powerpoint", "notion",
            "evernote", "keep", "onenote", "drive", "dropbox", "trello", "slack", "zoom", "teams",
            "calendar", "mail", "gmail", "outlook", "todo", "pdf") to Category.PRODUCTIVITY,
        listOf("amazon", "shop", "ebay", "aliexpress", "flipkart", "etsy", "walmart", "wish", "store",
            "myntra", "lazada", "shein") to Category.SHOPPING,
        listOf("bank", "finance", "wallet", "pay", "paypal", "venmo", "cash", "coinbase", "binance",
            "crypto", "trading", "stock", "invest", "upi", "phonepe", "paytm", "gpay") to Category.FINANCE,
        listOf("travel", "booking", "airbnb", "expedia", "trip", "flight", "hotel", "airlines",
            "makemytrip", "agoda") to Category.TRAVEL,
        listOf("health", "fitness", "workout", "fit", "strava", "calm", "headspace", "medical",
            "pharmacy", "period", "sleep") to Category.HEALTH,
        listOf("learn", "edu", "course", "udemy", "coursera", "duolingo", "khan", "school", "study",
            "wikipedia", "quizlet") to Category.EDUCATION,
        listOf("setting", "file", "manager", "cleaner", "scanner", "calculator", "clock", "weather",
            "battery", "vpn", "browser", "chrome", "firefox", "tool", "util", "flashlight",
            "recorder") to Category.TOOLS,
    )

    /** Maps the system's own coarse ApplicationInfo.CATEGORY_* to our buckets, for fallback only. */
    private fun fromSystemCategory(category: Int): Category? = when (category) {
        ApplicationInfo.CATEGORY_GAME -> Category.GAMES
        ApplicationInfo.CATEGORY_AUDIO -> Category.MUSIC
        ApplicationInfo.CATEGORY_VIDEO -> Category.VIDEO
        ApplicationInfo.CATEGORY_IMAGE -> Category.PHOTOS
        ApplicationInfo.CATEGORY_SOCIAL -> Category.SOCIAL
        ApplicationInfo.CATEGORY_NEWS -> Category.NEWS
        ApplicationInfo.CATEGORY_MAPS -> Category.NAVIGATION
        ApplicationInfo.CATEGORY_PRODUCTIVITY -> Category.PRODUCTIVITY
        else -> null                                  // UNDEFINED / ACCESSIBILITY / etc. -> not decisive
    }

    /**
     * Returns the first keyword bucket with any substring hit, so earlier lists take precedence.
     * Example: package "com.acme.quiz" with label "Music Quiz" gives the haystack "com.acme.quiz
     * music quiz", which misses GAMES and SOCIAL but hits "music", so the result is MUSIC even if
     * the system reports CATEGORY_GAME.
     */
    fun categoryFor(app: AppInfo): Category {
        // Package and label are joined with a space so a keyword can match either one. Lowercasing
        // makes the match case-insensitive, and matching is by plain substring, not whole words.
        val haystack = "${app.packageName} ${app.label}".lowercase()
        keywordCategories.firstOrNull { (keywords, _) -> keywords.any { haystack.contains(it) } }
            ?.let { return it.second }
        // Trust the system's classification before giving up to OTHER.
        fromSystemCategory(app.category)?.let { return it }
        // Reached only when no keyword matched and the system category is not one of the eight
        // mapped values.
        return Category.OTHER
    }

    /**
     * Builds the same haystack as categoryFor, so a keyword such as ".sms" in either the package
     * or the label marks the app as communication.
     */
    fun isCommunication(app: AppInfo): Boolean {
        val haystack = "${app.packageName} ${app.label}".lowercase()
        return communicationKeywords.any { haystack.contains(it) }
    }

    /**
     * Each input app lands in exactly one of the three lists.
     */
    data class Plan(
        /** Communication apps, sorted by label. Never hidden (still reachable). */
        val communication: List<AppInfo>,
        /** Auto-created category folders, in a fixed category order, only where a category has ≥2 apps. */
        val folders: List<Pair<Category, List<AppInfo>>>,
        /** Apps that don't fit a folder and aren't communication — left in the tray. */
        val loose: List<AppInfo>,
    )

    /**
     * Works in two passes: it first splits each app into communication or a category bucket, then
     * walks the categories in display order to send each bucket to folders or loose. An empty
     * input yields three empty lists.
     */
    fun plan(apps: List<AppInfo>): Plan {
        val communication = mutableListOf<AppInfo>()
        val byCategory = LinkedHashMap<Category, MutableList<AppInfo>>()
        for (app in apps) {
            // The communication test runs before categorization, so "com.facebook.orca" goes to
            // communication even though "facebook" would also match SOCIAL.
            if (isCommunication(app)) { communication += app; continue }
            byCategory.getOrPut(categoryFor(app)) { mutableListOf() } += app
        }
        val folders = mutableListOf<Pair<Category, List<AppInfo>>>()
        val loose = mutableListOf<AppInfo>()
        /**
         * This list sets the folder display order and names all fifteen categories, so every
         * bucket is visited.
         */
        for (cat in listOf(
            Category.SOCIAL, Category.GAMES, Category.MUSIC, Category.VIDEO, Category.PHOTOS,
            Category.PRODUCTIVITY, Category.NAVIGATION, Category.SHOPPING, Category.FINANCE,
            Category.TRAVEL, Category.HEALTH, Category.EDUCATION, Category.NEWS, Category.TOOLS,
            Category.OTHER,
        )) {
            val bucket = byCategory[cat] ?: continue
            val sorted = bucket.sortedBy { it.label.lowercase() }
            // A single-app category goes to loose rather than becoming a one-item folder. For
            // example, two GAMES apps and one NEWS app give one GAMES folder and put the NEWS app
            // in loose.
            if (sorted.size >= 2) folders += cat to sorted else loose += sorted
        }
        /**
         * loose is sorted again because it gathers apps from several categories in display order,
         * not by label.
         */
        return Plan(
            communication = communication.sortedBy { it.label.lowercase() },
            folders = folders,
            loose = loose.sortedBy { it.label.lowercase() },
        )
    }
}
