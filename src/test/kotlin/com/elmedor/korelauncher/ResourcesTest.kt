package com.elmedor.korelauncher

import android.app.Application
import android.content.res.XmlResourceParser
import androidx.core.content.res.ResourcesCompat
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The resources that the code loads resolve through the committed R ids. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResourcesTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun resourcesResolveThroughR() {
        assertEquals("Version 2.1", context.getString(R.string.app_info_current_version, "2.1"))
        assertTrue(context.resources.getStringArray(R.array.nwx_xp_quotes).isNotEmpty())
        assertNotNull(context.getDrawable(R.drawable.wp_kore_01))
        assertNotNull(ResourcesCompat.getFont(context, R.font.inter_variable))
        val xml = context.resources.getXml(R.xml.kore_accessibility_service)
        while (xml.next() != XmlResourceParser.START_TAG) Unit
        assertEquals("accessibility-service", xml.name)
    }
}
