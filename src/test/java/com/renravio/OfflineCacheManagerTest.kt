/*
 * Tests OfflineCacheManager against Robolectric's file system and app context. Missing or broken
 * cache files must read as a miss. Saved products, access flags and read marks must be visible to
 * a newly created manager. The notification part checks that read marks survive replacing the
 * cached list.
 */
package com.renravio

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.renravio.data.local.OfflineCacheManager
import com.renravio.data.model.NotificationData
import com.renravio.data.model.PdfProduct
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OfflineCacheManagerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun missingOrMalformedFilesReadAsMiss() {
        val cache = OfflineCacheManager(context)
        assertNull(cache.getShortPdf(1))
        assertTrue(cache.getPdfProducts().isEmpty())

        // Writes truncated JSON directly into the files the manager reads, short_pdf_<id>.json and
        // pdf_products.json under cacheDir/offline_cache. The reads must return null or an empty
        // list rather than throw.
        val dir = File(context.cacheDir, "offline_cache")
        File(dir, "short_pdf_1.json").writeText("""{"book_id":1,"short_pdf":""")
        File(dir, "pdf_products.json").writeText("""[{"book_id":5,""")
        assertNull(cache.getShortPdf(1))
        assertTrue(cache.getPdfProducts().isEmpty())
    }

    @Test
    fun keepsProductsAccessAndReadFlags() {
        val cache = OfflineCacheManager(context)
        cache.savePdfProducts(listOf(PdfProduct(5, "হিসাববিজ্ঞান")))
        // The list is typed as List<Any>, so the class check proves that the elements really are
        // PdfProduct objects and not generic parsed maps.
        val products: List<Any> = OfflineCacheManager(context).getPdfProducts()
        assertEquals(PdfProduct::class.java, products.single().javaClass)
        assertEquals("হিসাববিজ্ঞান", (products[0] as PdfProduct).title)

        // Id 1 is saved as true and id 2 as false. Id 3 is never saved and must read as false.
        cache.saveAccess(1, true)
        cache.saveAccess(2, false)
        val fresh = OfflineCacheManager(context)
        assertTrue(fresh.hasAccess(1))
        assertFalse(fresh.hasAccess(2))
        assertFalse(fresh.hasAccess(3))

        // The read mark on id 1 outlives a save that replaces the whole list. The new id 2 starts
        // unread. The titles show that the later save replaced the old entries entirely.
        cache.saveNotifications(listOf(NotificationData(1, "পুরনো", "", null)))
        cache.markNotificationAsRead(1)
        cache.saveNotifications(listOf(NotificationData(1, "নতুন", "", null), NotificationData(2, "আরও", "", null)))
        assertEquals(listOf("নতুন", "আরও"), cache.getCachedNotifications().map { it.title })
        assertTrue(cache.isNotificationRead(1))
        assertFalse(cache.isNotificationRead(2))
    }
}
