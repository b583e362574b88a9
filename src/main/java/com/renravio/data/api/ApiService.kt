package com.renravio.data.api

import com.renravio.data.model.AllExamsResponse
import com.renravio.data.model.BookFilterData
import com.renravio.data.model.BookProduct
import com.renravio.data.model.BookResponse
import com.renravio.data.model.FeaturedExamsResponse
import com.renravio.data.model.FilterData
import com.renravio.data.model.LoginResponse
import com.renravio.data.model.ModelTestResponse
import com.renravio.data.model.NotificationResponse
import com.renravio.data.model.PdfAccessResponse
import com.renravio.data.model.PdfDetails
import com.renravio.data.model.PdfProduct
import com.renravio.data.model.PdfResponse
import com.renravio.data.model.ProfileResponse
import com.renravio.data.model.RegisterResponse
import com.renravio.data.model.ShortPdfData
import com.renravio.data.model.TocResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {
    /**
     * The Gson converter sends the Map as a JSON object, not as form fields. Its keys must match
     * the field names the server reads, and nothing checks them at compile time.
     */
    @POST("admin/api-home/register.php")
    suspend fun register(@Body body: Map<String, String>): Response<RegisterResponse>

    /**
     * Sends its Map as a JSON object, the same way register does.
     */
    @POST("admin/api-home/login.php")
    suspend fun login(@Body body: Map<String, String>): Response<LoginResponse>

    /**
     * Fetches all book products.
     * Returns a list of [BookProduct] wrapped in a [BookResponse] wrapper.
     */
    @GET("admin/api-home/book-home/products.php")
    suspend fun getBookProducts(): Response<BookResponse<List<BookProduct>>>

    /**
     * Searches for books matching a query string.
     * @param query The search term (e.g. a book name or partial match).
     */
    @GET("admin/api-home/book-home/search.php")
    suspend fun searchBooks(@Query("q") query: String): Response<BookResponse<List<BookProduct>>>

    /**
     * Fetches the metadata used for book filters.
     */
    @GET("admin/api-home/book-home/categories.php")
    suspend fun getBookFilters(): Response<BookResponse<BookFilterData>>

    /**
     * Filters books by any combination of category, department, and/or academic year.
     * All parameters are optional.
     */
    @GET("admin/api-home/book-home/categories.php")
    suspend fun filterBooks(
        @Query("category_id") categoryId: Int? = null,
        @Query("dept_id") deptId: Int? = null,
        @Query("year_id") yearId: Int? = null
    ): Response<BookResponse<List<BookProduct>>>

    /**
     * Fetches all available exams.
     */
    @GET("admin/api-home/exam/all-exams.php")
    suspend fun getAllExams(): Response<AllExamsResponse>

    /**
     * Fetches featured upcoming exams.
     */
    @GET("admin/api-home/exam/next-exam.php")
    suspend fun getFeaturedExams(): Response<FeaturedExamsResponse>

    /**
     * Fetches model tests.
     */
    @GET("admin/api-home/modeltest/get_model_tests.php")
    suspend fun getModelTests(): Response<ModelTestResponse>

    /**
     * Fetches notifications.
     */
    @GET("admin/api-home/notification/get_notifications.php")
    suspend fun getNotifications(): Response<NotificationResponse>

    /**
     * Fetches all available digital PDF book products.
     */
    @GET("admin/api-home/pdf-home/products.php")
    suspend fun getPdfProducts(): Response<PdfResponse<List<PdfProduct>>>

    /**
     * Searches for PDF books matching a query string.
     */
    @GET("admin/api-home/pdf-home/search.php")
    suspend fun searchPdfs(@Query("q") query: String): Response<PdfResponse<List<PdfProduct>>>

    /**
     * Fetches the metadata used for PDF filters.
     */
    @GET("admin/api-home/pdf-home/categories.php")
    suspend fun getPdfFilters(): Response<PdfResponse<FilterData>>

    /**
     * Fetches detailed metadata for a single PDF book.
     */
    @GET("admin/api-home/pdf-home/pdf-details.php")
    suspend fun getPdfDetails(
        @Query("book_id") bookId: Int
    ): Response<PdfResponse<PdfDetails>>

    /**
     * Fetches the short PDF of a book.
     */
    @GET("admin/api-home/pdf-home/short-pdf.php")
    suspend fun getShortPdf(
        @Query("book_id") bookId: Int
    ): Response<PdfResponse<ShortPdfData>>

    /**
     * Filters PDF books by any combination of category, department, and/or academic year.
     */
    @GET("admin/api-home/pdf-home/categories.php")
    suspend fun filterPdfs(
        @Query("category_id") categoryId: Int? = null,
        @Query("dept_id") deptId: Int? = null,
        @Query("year_id") yearId: Int? = null
    ): Response<PdfResponse<List<PdfProduct>>>

    /**
     * Grants access to a book PDF.
     */
    @POST("admin/api-home/pdf-home/grant_pdf_access.php")
    suspend fun grantPdfAccess(
        @Body body: Map<String, Int>
    ): Response<PdfAccessResponse>

    /**
     * Checks if a user still has an active access window for a book PDF.
     */
    @GET("admin/api-home/pdf-home/grant_pdf_access.php")
    suspend fun checkPdfAccess(
        @Query("user_id") userId: Int,
        @Query("book_id") bookId: Int
    ): Response<PdfAccessResponse>

    /**
     * Fetches a user's profile information.
     */
    @GET("admin/api-home/get_user_profile.php")
    suspend fun getUserProfile(
        @Query("user_id") userId: Int
    ): Response<ProfileResponse>

    /**
     * Fetches the table of contents for a PDF book.
     */
    @GET("admin/api-home/pdf-home/get_chapters.php")
    suspend fun getChapters(
        @Query("user_id") userId: Int,
        @Query("book_id") bookId: Int
    ): Response<TocResponse>
}
