/*
 * Declares the mail server's REST endpoints for Retrofit; MailCommunicator builds the
 * implementation and wraps each call. All paths are relative to the configured base URL, and
 * download takes its relative URL at call time. Bodies are JSON through the Jackson converter,
 * except the token call, which is form-encoded.
 */
package com.meltarix.portal.network

import com.meltarix.portal.ads.inboxad.InboxAdResponse
import com.meltarix.portal.core.restmail.sync.virtualfolder.VirtualFolderCounts
import com.meltarix.portal.network.responses.AccountInfoResponse
import com.meltarix.portal.network.responses.MailIdsResponse
import com.meltarix.portal.network.responses.MailListResponse
import com.meltarix.portal.network.responses.RestFolderListResponse
import com.meltarix.portal.network.responses.RestMailHeader
import com.meltarix.portal.network.responses.SpamSettingResponse
import com.meltarix.portal.network.responses.TokenResponse
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

/** The calls of the mail REST server (relative to the base URL from [MailServerSetting]). */
interface MailRestApi {
    /**
     * The form fields select the grant, e.g. grant_type=refresh_token with refresh_token, so one
     * endpoint serves sign-in and refresh.
     */
    @FormUrlEncoded
    @POST("oauth/token")
    fun token(@FieldMap fields: Map<String, String>): Call<TokenResponse>

    @GET("Account")
    fun account(): Call<AccountInfoResponse>

    @PUT("Account/Identity")
    fun changeIdentity(@Body body: Map<String, String>): Call<Void>

    /**
     * A null etag leaves the header out; with a matching etag the server can answer 304 with no
     * body.
     */
    @GET("Folder")
    fun folders(@Header("If-None-Match") etag: String?): Call<RestFolderListResponse>

    @DELETE("Folder/{folderId}")
    fun deleteFolder(@Path("folderId") folderId: String): Call<Void>

    @POST("Folder")
    fun createFolder(@Body body: Map<String, String?>): Call<Void>

    @PUT("Folder/{folderId}")
    fun renameFolder(@Path("folderId") folderId: String, @Body body: Map<String, String>): Call<Void>

    @GET("Folder/Counts")
    fun folderCounts(): Call<Map<String, VirtualFolderCounts>>

    @GET("Settings/Spam")
    fun spamSetting(): Call<SpamSettingResponse>

    /**
     * Null query values are omitted, and the condition list repeats the parameter once per entry.
     */
    @GET("Folder/{folderId}/Mail")
    fun mailHeaders(
        @Path("folderId") folderId: String,
        @Query("count") count: Int?,
        @Query("condition") conditions: List<String>?,
        @Query("revision") revision: String?,
    ): Call<MailListResponse>

    @GET("Folder/{folderId}/MailIds")
    fun mailIds(@Path("folderId") folderId: String, @Query("after") after: Long?, @Query("revision") revision: String?): Call<MailIdsResponse>

    @DELETE("Folder/{folderId}/Mail")
    fun deleteAllMails(@Path("folderId") folderId: String): Call<Void>

    /**
     * A null format omits the parameter; MailCommunicator passes "text" for the plain-text body.
     */
    @GET("Mail/{mailId}/Body")
    fun body(@Path("mailId") mailId: String, @Query("format") format: String?): Call<ResponseBody>

    @HTTP(method = "PATCH", path = "Mail/{mailId}", hasBody = true)
    fun setFlags(@Path("mailId") mailId: String, @Body flags: Map<String, Boolean>): Call<Void>

    @POST("Mail/{mailId}/Move")
    fun move(@Path("mailId") mailId: String, @Body body: Map<String, String>): Call<Void>

    @DELETE("Mail/{mailId}")
    fun deleteMail(@Path("mailId") mailId: String): Call<Void>

    @Streaming
    @GET
    fun download(@Url url: String, @QueryMap size: Map<String, String>): Call<ResponseBody>

    /**
     * Retrofit throws on a null value in a QueryMap, which is why MailCommunicator filters nulls
     * first.
     */
    @GET("InboxAds")
    fun inboxAds(@QueryMap params: Map<String, String>): Call<List<InboxAdResponse>>

    @POST("Push")
    fun registerPush(@Body body: Map<String, String>): Call<Void>

    // smart inbox and consents
    @GET("Permissions")
    fun permissions(): Call<List<Map<String, String>>>

    @PUT("Permissions/{type}")
    fun setPermission(@Path("type") type: String, @Body body: Map<String, String>): Call<Void>

    /**
     * force is sent as the query force=true or force=false.
     */
    @POST("Pac")
    fun requestPac(@Query("force") force: Boolean): Call<Void>

    @GET("Consents")
    fun consents(): Call<Map<String, Boolean>>

    @GET("PermissionPlayOut")
    fun permissionPlayOut(): Call<ResponseBody>

    // sending and drafts: a mail is to, cc, subject, text, html and attachments (name, contentType, base64 content)
    @POST("Send")
    fun send(@Body mail: Map<String, @JvmSuppressWildcards Any?>): Call<Void>

    @POST("Folder/{folderId}/Mail")
    fun createMail(@Path("folderId") folderId: String, @Body mail: Map<String, @JvmSuppressWildcards Any?>): Call<RestMailHeader>

    /**
     * Replaces a stored mail by its id, where createMail adds a new one to a folder; both answer
     * the stored mail's header.
     */
    @PUT("Mail/{mailId}")
    fun replaceMail(@Path("mailId") mailId: String, @Body mail: Map<String, @JvmSuppressWildcards Any?>): Call<RestMailHeader>
}
