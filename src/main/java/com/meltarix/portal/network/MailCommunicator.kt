/*
 * Talks to the mail REST server through Retrofit for one account. Every request passes an
 * interceptor that adds the account's stored access token as a Bearer header. When the server
 * answers 401, OkHttp's authenticator calls refreshAccessToken, which stores the new tokens in
 * TokenAuthenticatorProvider, and the request is retried once. Each public call wraps a
 * MailRestApi call in execute, so a network failure becomes a RequestException, while an HTTP
 * error code comes back as an unsuccessful Response that the caller must check.
 */
package com.meltarix.portal.network

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.meltarix.portal.ads.inboxad.InboxAdResponse
import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.mail.trackandtrace.network.TrackAndTraceApi
import com.meltarix.portal.android.mail.trackandtrace.network.TrackAndTraceCommunicator
import com.meltarix.portal.core.restmail.sync.virtualfolder.VirtualFolderCounts
import com.meltarix.portal.network.auth.TokenAuthenticatorProvider
import com.meltarix.portal.network.responses.AccountInfoResponse
import com.meltarix.portal.network.responses.MailIdsResponse
import com.meltarix.portal.network.responses.MailListResponse
import com.meltarix.portal.network.responses.RestFolderListResponse
import com.meltarix.portal.network.responses.RestMailHeader
import com.meltarix.portal.network.responses.SpamSettingResponse
import com.meltarix.portal.network.responses.TokenResponse
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory
import java.io.IOException

/**
 * The client of the mail REST server for one account ([accountUuid] null: not signed in yet). It
 * sends the account's access token and, when the server refuses it, gets a new one with the
 * refresh token once. A failed connection is thrown as [RequestException].
 */
class MailCommunicator(baseUrl: String, private val accountUuid: String?, private val tokens: TokenAuthenticatorProvider) {

    /**
     * Marks the thread that is running the refresh-token request, so that a 401 on that request
     * does not start another refresh from inside the authenticator.
     */
    private val refreshing = ThreadLocal<Boolean>()

    /**
     * The Jackson converter is set to ignore JSON fields that the response classes do not declare
     * instead of failing on them.
     */
    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(
            OkHttpClient.Builder()
                .addInterceptor { chain ->
                    val token = accountUuid?.let { tokens.getAccessToken(it) }
                    // Without a uuid or a stored token the request goes out unchanged, with no
                    // Authorization header; the token calls themselves also pass through here.
                    chain.proceed(
                        if (token == null) chain.request()
                        else chain.request().newBuilder().header("Authorization", "Bearer $token").build()
                    )
                }
                .authenticator { _, response ->
                    val refreshed = if (response.priorResponse == null && refreshing.get() != true) refreshAccessToken() else null
                    // A refresh is tried only on the first 401 of a request (priorResponse is
                    // null) and never while this thread is already refreshing; returning null
                    // makes OkHttp stop and hand the 401 response back. The retry replaces the
                    // Authorization header with the new token.
                    refreshed?.let { response.request.newBuilder().header("Authorization", "Bearer $it").build() }
                }
                .build()
        )
        .addConverterFactory(JacksonConverterFactory.create(ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)))
        .build()
    private val api: MailRestApi = retrofit.create(MailRestApi::class.java)

    /**
     * The track-and-trace API shares this Retrofit instance, so its requests get the same token
     * header and refresh.
     */
    fun createTrackAndTraceV3NetworkCommunicator() = TrackAndTraceCommunicator(retrofit.create(TrackAndTraceApi::class.java))

    /**
     * Returns the new access token, or null when there is no account, no stored refresh token, or
     * the server refuses the grant; on success both new tokens replace the stored ones. The flag
     * is reset in finally so an IOException from execute, which propagates to the caller, does not
     * leave the thread marked as refreshing.
     */
    private fun refreshAccessToken(): String? {
        val uuid = accountUuid ?: return null
        val refreshToken = tokens.getRefreshToken(uuid) ?: return null
        val answer = try {
            refreshing.set(true)
            api.token(mapOf("grant_type" to "refresh_token", "refresh_token" to refreshToken)).execute()
        } finally {
            refreshing.set(false)
        }
        // takeIf keeps the body only for a 2xx answer, so an error body is never stored as tokens.
        val body = answer.body()?.takeIf { answer.isSuccessful } ?: return null
        tokens.storeTokens(uuid, body.accessToken, body.refreshToken)
        return body.accessToken
    }

    @Throws(RequestException::class)
    private fun <T> execute(call: Call<T>): Response<T> = try {
        call.execute()
    } catch (e: IOException) {
        throw RequestException("Request to the mail server failed: ${call.request().url}", e)
    }

    /**
     * Posts an OAuth password grant as form fields to the token endpoint.
     */
    @Throws(RequestException::class)
    fun signIn(email: String, password: String): Response<TokenResponse> =
        execute(api.token(mapOf("grant_type" to "password", "username" to email, "password" to password)))

    /**
     * Uses the same token endpoint with the authorization-code grant.
     */
    @Throws(RequestException::class)
    fun signInWithAuthorizationCode(code: String, redirectUri: String): Response<TokenResponse> =
        execute(api.token(mapOf("grant_type" to "authorization_code", "code" to code, "redirect_uri" to redirectUri)))

    @Throws(RequestException::class)
    fun getAccountInfo(): Response<AccountInfoResponse> = execute(api.account())

    @Throws(RequestException::class)
    fun changeName(name: String): Response<Void> = execute(api.changeIdentity(mapOf("name" to name)))

    /**
     * A non-null etag is sent as If-None-Match; null sends no such header.
     */
    @Throws(RequestException::class)
    fun getFolders(etag: String?): Response<RestFolderListResponse> = execute(api.folders(etag))

    @Throws(RequestException::class)
    fun deleteFolder(remoteFolderId: String): Response<Void> = execute(api.deleteFolder(remoteFolderId))

    /**
     * A null parent is serialized by Jackson as a JSON null rather than left out.
     */
    @Throws(RequestException::class)
    fun createFolder(name: String, parentRemoteFolderId: String?): Response<Void> =
        execute(api.createFolder(mapOf("name" to name, "parent" to parentRemoteFolderId)))

    @Throws(RequestException::class)
    fun renameFolder(remoteFolderId: String, name: String): Response<Void> = execute(api.renameFolder(remoteFolderId, mapOf("name" to name)))

    @Throws(RequestException::class)
    fun getFolderCounts(): Response<Map<String, VirtualFolderCounts>> = execute(api.folderCounts())

    @Throws(RequestException::class)
    fun getSpamSetting(): Response<SpamSettingResponse> = execute(api.spamSetting())

    /**
     * Null count, conditions or revision are left out of the query; each condition becomes its own
     * "condition" parameter.
     */
    @Throws(RequestException::class)
    fun getMailHeaders(remoteFolderId: String, count: Int?, conditions: List<String>?, revision: String?): Response<MailListResponse> =
        execute(api.mailHeaders(remoteFolderId, count, conditions, revision))

    @Throws(RequestException::class)
    fun getMailIds(remoteFolderId: String, afterDate: Long?, revision: String?): Response<MailIdsResponse> =
        execute(api.mailIds(remoteFolderId, afterDate, revision))

    @Throws(RequestException::class)
    fun deleteAllMails(remoteFolderId: String): Response<Void> = execute(api.deleteAllMails(remoteFolderId))

    /** The plain-text body of the mail with the given server id. */
    @Throws(RequestException::class)
    fun getFullTextBody(mailId: String): Response<ResponseBody> = execute(api.body(mailId, "text"))

    /** The HTML body of the mail with the given server id (its text body when it has no HTML). */
    @Throws(RequestException::class)
    fun getFullHtmlBody(mailId: String): Response<ResponseBody> = execute(api.body(mailId, null))

    @Throws(RequestException::class)
    fun setFlags(mailId: String, flags: Map<String, Boolean>): Response<Void> = execute(api.setFlags(mailId, flags))

    @Throws(RequestException::class)
    fun moveMail(mailId: String, remoteFolderId: String): Response<Void> =
        execute(api.move(mailId, mapOf("folderId" to remoteFolderId)))

    @Throws(RequestException::class)
    fun deleteMail(mailId: String): Response<Void> = execute(api.deleteMail(mailId))

    /** Sends the mail (see [MailRestApi.send]); the server refuses a recipient that is no address. */
    @Throws(RequestException::class)
    fun sendMail(mail: Map<String, Any?>): Response<Void> = execute(api.send(mail))

    /** Stores the mail in the folder, in place of the mail [mailId] when it is given; answers the stored mail's header. */
    @Throws(RequestException::class)
    fun saveMail(remoteFolderId: String, mailId: String?, mail: Map<String, Any?>): Response<RestMailHeader> =
        execute(if (mailId == null) api.createMail(remoteFolderId, mail) else api.replaceMail(mailId, mail))

    /** An attachment by its uri ("../Mail/<id>/Attachment/<id>"). */
    @Throws(RequestException::class)
    fun downloadAttachment(attachmentUri: String): Response<ResponseBody> =
        execute(api.download(attachmentUri.removePrefix("../"), emptyMap()))

    /**
     * Appends "/Thumbnail" to the attachment path and passes the size as query, e.g.
     * "../Mail/5/Attachment/2" at 100 by 80 becomes
     * "Mail/5/Attachment/2/Thumbnail?width=100&height=80"; removing "../" makes the path resolve
     * under the base URL.
     */
    @Throws(RequestException::class)
    fun downloadThumbnail(attachmentUri: String, width: Int, height: Int): Response<ResponseBody> =
        execute(api.download(attachmentUri.removePrefix("../") + "/Thumbnail", mapOf("width" to "$width", "height" to "$height")))

    /**
     * Drops null values first, since Retrofit rejects a null value in a QueryMap; e.g. a to "1"
     * and b to null sends only a=1.
     */
    @Throws(RequestException::class)
    fun getInboxAds(queryParams: Map<String, String?>): Response<List<InboxAdResponse>> =
        execute(api.inboxAds(queryParams.filterValues { it != null }.mapValues { it.value!! }))

    @Throws(RequestException::class)
    fun registerPush(token: String): Response<Void> = execute(api.registerPush(mapOf("token" to token)))

    /** The account's smart-inbox permissions: each with "type", "status" and "version". */
    @Throws(RequestException::class)
    fun getPermissions(): Response<List<Map<String, String>>> = execute(api.permissions())

    @Throws(RequestException::class)
    fun setPermission(type: String, status: String, version: String): Response<Void> =
        execute(api.setPermission(type, mapOf("status" to status, "version" to version)))

    /** Asks the server to renew the account's permission and consent state. */
    @Throws(RequestException::class)
    fun requestPAC(force: Boolean): Response<Void> = execute(api.requestPac(force))

    /** The account's tracking consents, by flag. */
    @Throws(RequestException::class)
    fun getConsents(): Response<Map<String, Boolean>> = execute(api.consents())

    /** The consent layer that the account has to see (PPPSettings as JSON); no body when there is none. */
    @Throws(RequestException::class)
    fun getPermissionPlayOut(): Response<ResponseBody> = execute(api.permissionPlayOut())

    /** The account's access token; the server has one token for all scopes. */
    fun provideAccessToken(scope: String): String? = accountUuid?.let { tokens.getAccessToken(it) }

    /**
     * Refreshes without waiting for a 401 and returns the new token, or null when the refresh
     * fails or its request throws IOException.
     */
    fun forceRefreshTokenForScope(scope: String): String? = try {
        refreshAccessToken()
    } catch (e: IOException) {
        null
    }
}
