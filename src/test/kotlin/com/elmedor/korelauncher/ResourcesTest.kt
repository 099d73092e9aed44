package com.elmedor.korelauncher

import android.app.Application
import android.content.res.XmlResourceParser
import androidx.core.content.res.ResourcesCompat
import androidx.test.core.app.ApplicationProvider
import java.io.File
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

    /**
     * Each language's texts carry the placeholders of the English text of the same name: one that
     * differs throws in String.format on the screen that shows it, in that language alone.
     */
    @Test
    fun eachLanguageKeepsTheEnglishPlaceholders() {
        val english = strings(File("src/main/res/values/strings.xml"))
        val languages = File("src/main/res").listFiles { dir -> dir.name.startsWith("values-") }.orEmpty()
            .map { File(it, "strings.xml") }.filter { it.exists() }
        assertFalse("no translated strings.xml found", languages.isEmpty())
        for (file in languages) {
            strings(file).forEach { (name, text) ->
                val base = english[name] ?: error("${file.parentFile.name} names $name, which values/ lacks")
                assertEquals("${file.parentFile.name}/$name", placeholders(base), placeholders(text))
            }
        }
    }

    /** The name and raw text of each string in a strings.xml. */
    private fun strings(file: File): Map<String, String> {
        val nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("string")
        return (0 until nodes.length).map { nodes.item(it) as Element }.associate { it.getAttribute("name") to it.textContent }
    }

    /** The format placeholders of [text] (%1$s, %d, %.1f, %% ...). */
    private fun placeholders(text: String): List<String> {
        val found = Regex("""%(\d+\$)?[-#+ 0,(]*\d*(\.\d+)?[a-zA-Z%]""").findAll(text).map { it.value }.toList()
        // A numbered one may move within a translated sentence; unnumbered ones are read in order.
        return found.filter { '$' in it }.sorted() + found.filterNot { '$' in it }
    }
}
