package com.elmedor.korelauncher.data

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory

/**
 * Google Play's in-app review: asks Play for a review flow and shows it over [Activity]. Play
 * decides whether the card actually appears (quota, already reviewed), and says nothing back,
 * so a failure at either step is simply dropped.
 */
object PlayReview {

    /** Builds the review manager; tests put the library's FakeReviewManager here. */
    internal var managerFor: (Context) -> ReviewManager = ReviewManagerFactory::create

    /** Requests a review flow and launches it over [activity]. */
    fun request(activity: Activity) {
        val manager = runCatching { managerFor(activity) }.getOrNull() ?: return
        manager.requestReviewFlow().addOnCompleteListener { task ->
            // The activity may have gone while Play answered.
            if (task.isSuccessful && !activity.isFinishing) {
                manager.launchReviewFlow(activity, task.result)
            }
        }
    }
}

/** The activity [context] belongs to, unwrapping context wrappers; null for a non-UI context. */
fun findHostActivity(context: Context): Activity? {
    var c: Context? = context
    while (c is ContextWrapper) {
        if (c is Activity) return c
        c = c.baseContext
    }
    return null
}
