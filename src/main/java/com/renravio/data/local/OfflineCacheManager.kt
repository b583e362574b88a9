/*
 * Keeps fetched book data and notifications on the device so they can be read back without a
 * network. Each per-book payload goes to its own JSON file named by book id under an offline_cache
 * folder in the app cache directory, and each list goes to one fixed file. Access and read flags
 * go to SharedPreferences instead. File getters return null or an empty list both when nothing is
 * stored and when reading or decoding fails, so callers cannot tell the two apart.
 */
package com.renravio.data.local

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renravio.data.model.NotificationData
import com.renravio.data.model.PdfDetails
import com.renravio.data.model.PdfProduct
import com.renravio.data.model.ShortPdfData
import com.renravio.data.model.TocResponse
import java.io.File

class OfflineCacheManager(private val context: Context) {
    private val gson = Gson()
    /**
     * Android may clear the app cache directory when storage runs low, so every getter must cope
     * with a missing file.
     */
    private val cacheDir = File(context.cacheDir, "offline_cache")

    /**
     * Without this folder, writeText would throw, the catch would only print the error, and the
     * save would be lost.
     */
    init {
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }
    }

    // 1. PDF Short Data
    fun saveShortPdf(bookId: Int, data: ShortPdfData) {
        try {
            // One file per book, so bookId 42 maps to short_pdf_42.json and a later save replaces
            // it whole. Errors are only printed, and the caller is not told.
            File(cacheDir, "short_pdf_$bookId.json").writeText(gson.toJson(data))
        } catch (e: Exception) { e.printStackTrace() }
    }

    fun getShortPdf(bookId: Int): ShortPdfData? {
        return try {
            val file = File(cacheDir, "short_pdf_$bookId.json")
            if (file.exists()) gson.fromJson(file.readText(), ShortPdfData::class.java) else null
        } catch (e: Exception) { e.printStackTrace(); null }
    }

    // 2. PDF Full Details
    fun savePdfDetails(bookId: Int, details: PdfDetails) {
        try {
            File(cacheDir, "details_$bookId.json").writeText(gson.toJson(details))
        } catch (e: Exception) { e.printStackTrace() }
    }

    fun getPdfDetails(bookId: Int): PdfDetails? {
        return try {
            val file = File(cacheDir, "details_$bookId.json")
            if (file.exists()) gson.fromJson(file.readText(), PdfDetails::class.java) else null
        } catch (e: Exception) { e.printStackTrace(); null }
    }

    // 3. PDF TOC
    fun saveToc(bookId: Int, response: TocResponse) {
        try {
            val json = gson.toJson(response)
            File(cacheDir, "toc_$bookId.json").writeText(json)
        } catch (e: Exception) { e.printStackTrace() }
    }

    fun getToc(bookId: Int): TocResponse? {
        return try {
            val file = File(cacheDir, "toc_$bookId.json")
            if (file.exists()) {
                gson.fromJson(file.readText(), TocResponse::class.java)
            } else null
        } catch (e: Exception) { e.printStackTrace(); null }
    }

    // 4. PDF Products
    fun savePdfProducts(products: List<PdfProduct>) {
        try {
            File(cacheDir, "pdf_products.json").writeText(gson.toJson(products))
        } catch (e: Exception) { e.printStackTrace() }
    }

    fun getPdfProducts(): List<PdfProduct> {
        return try {
            val file = File(cacheDir, "pdf_products.json")
            if (file.exists()) {
                val json = file.readText()
                // The TypeToken keeps the element type through erasure; otherwise Gson would fill
                // the list with generic maps rather than PdfProduct objects.
                val type = object : TypeToken<List<PdfProduct>>() {}.type
                gson.fromJson(json, type)
            } else emptyList()
        } catch (e: Exception) { e.printStackTrace(); emptyList() }
    }

    // 5. Access Status
    fun saveAccess(bookId: Int, hasAccess: Boolean) {
        // apply() writes in the background. A book that was never saved reads as false in
        // hasAccess, the same as denied access.
        context.getSharedPreferences("pdf_access_cache", Context.MODE_PRIVATE)
            .edit().putBoolean("access_$bookId", hasAccess).apply()
    }

    fun hasAccess(bookId: Int): Boolean {
        return context.getSharedPreferences("pdf_access_cache", Context.MODE_PRIVATE)
            .getBoolean("access_$bookId", false)
    }

    // 6. Notifications
    fun saveNotifications(notifications: List<NotificationData>) {
        try {
            File(cacheDir, "notifications.json").writeText(gson.toJson(notifications))
        } catch (e: Exception) { e.printStackTrace() }
    }

    fun getCachedNotifications(): List<NotificationData> {
        return try {
            val file = File(cacheDir, "notifications.json")
            if (file.exists()) {
                val json = file.readText()
                val type = object : TypeToken<List<NotificationData>>() {}.type
                gson.fromJson(json, type)
            } else emptyList()
        } catch (e: Exception) { e.printStackTrace(); emptyList() }
    }

    /**
     * Read flags are stored by id apart from notifications.json, so they survive when
     * saveNotifications overwrites the list.
     */
    fun markNotificationAsRead(id: Int) {
        context.getSharedPreferences("notification_prefs", Context.MODE_PRIVATE)
            .edit().putBoolean("read_$id", true).apply()
    }

    fun isNotificationRead(id: Int): Boolean {
        return context.getSharedPreferences("notification_prefs", Context.MODE_PRIVATE)
            .getBoolean("read_$id", false)
    }
}
