package com.elmedor.korelauncher.ui.drawer

import android.content.pm.ApplicationInfo
import androidx.annotation.StringRes
import com.elmedor.korelauncher.R

/** Display order + localized names for the ALL APPS categories. Buckets mirror the
 *  install-time ApplicationInfo.category; apps without one fall
 *  in OTHER, shown last. */
object AppCategories {
    /** Render order; the OTHER bucket pins to the end. */
    val order: List<Int> = listOf(
        ApplicationInfo.CATEGORY_SOCIAL,
        ApplicationInfo.CATEGORY_PRODUCTIVITY,
        ApplicationInfo.CATEGORY_GAME,
        ApplicationInfo.CATEGORY_AUDIO,
        ApplicationInfo.CATEGORY_VIDEO,
        ApplicationInfo.CATEGORY_IMAGE,
        ApplicationInfo.CATEGORY_NEWS,
        ApplicationInfo.CATEGORY_MAPS,
        OTHER,
    )

    /**
     * A const is inlined, so order can use it above its declaration. It must differ from every
     * category bucket keeps, or that category would merge with OTHER.
     */
    private const val OTHER = 99

    /** Bucket for an app's install-time category (fallback -> OTHER). */
    fun bucket(category: Int): Int = when (category) {
        // Only these categories keep their own bucket; CATEGORY_UNDEFINED and any other value fall
        // into OTHER. Keep this list in step with order and titleRes.
        ApplicationInfo.CATEGORY_GAME,
        ApplicationInfo.CATEGORY_AUDIO,
        ApplicationInfo.CATEGORY_VIDEO,
        ApplicationInfo.CATEGORY_IMAGE,
        ApplicationInfo.CATEGORY_SOCIAL,
        ApplicationInfo.CATEGORY_NEWS,
        ApplicationInfo.CATEGORY_MAPS,
        ApplicationInfo.CATEGORY_PRODUCTIVITY -> category
        else -> OTHER
    }

    @StringRes
    fun titleRes(bucket: Int): Int = when (bucket) {
        ApplicationInfo.CATEGORY_GAME -> R.string.library_cat_games
        ApplicationInfo.CATEGORY_AUDIO -> R.string.library_cat_audio
        ApplicationInfo.CATEGORY_VIDEO -> R.string.library_cat_video
        ApplicationInfo.CATEGORY_IMAGE -> R.string.library_cat_photos
        ApplicationInfo.CATEGORY_SOCIAL -> R.string.library_cat_social
        ApplicationInfo.CATEGORY_NEWS -> R.string.library_cat_news
        ApplicationInfo.CATEGORY_MAPS -> R.string.library_cat_navigation
        ApplicationInfo.CATEGORY_PRODUCTIVITY -> R.string.library_cat_productivity
        else -> R.string.library_cat_other
    }
}
