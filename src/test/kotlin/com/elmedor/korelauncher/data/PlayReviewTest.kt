/*
 * Checks that PlayReview.request launches the review flow over the activity it is given. The Play
 * review manager factory is replaced with a FakeReviewManager wrapper that records each activity
 * passed to launchReviewFlow, and the main looper is drained so the asynchronous review steps
 * finish. findHostActivity is also tested: it reaches the activity through a ContextWrapper and
 * gives null for the application context.
 */
package com.elmedor.korelauncher.data

import android.app.Activity
import android.app.Application
import android.content.ContextWrapper
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.testing.FakeReviewManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlayReviewTest {
    @Test
    fun theReviewFlowPlayHandsBackIsLaunchedOverTheHostActivity() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val launched = mutableListOf<Activity>()
        // The wrapper delegates everything to the fake and only records the activity each time a
        // flow is launched.
        PlayReview.managerFor = { ctx ->
            val fake = FakeReviewManager(ctx)
            object : ReviewManager by fake {
                override fun launchReviewFlow(a: Activity, info: ReviewInfo) = fake.launchReviewFlow(a, info).also { launched += a }
            }
        }

        // The activity is wrapped so findHostActivity has to unwrap it before request can use it.
        PlayReview.request(findHostActivity(ContextWrapper(activity))!!)
        // The fake completes its tasks on the main looper, so nothing is launched until the looper
        // is idled.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(activity), launched)
        assertNull(findHostActivity(ApplicationProvider.getApplicationContext()))
    }
}
