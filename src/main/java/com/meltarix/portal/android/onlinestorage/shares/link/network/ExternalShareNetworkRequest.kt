/*
 * Sends requests for a share link to the selected account's server through OkHttp. Each public
 * method builds a URL under the links path with url, wraps it in a request carrying the account
 * header and an optional PIN header, and runs it through call, which turns failed statuses into
 * exceptions. A successful response comes back open, and each public method closes it, by use or
 * close, once it has read what it needs.
 */
package com.meltarix.portal.android.onlinestorage.shares.link.network

import com.fasterxml.jackson.databind.ObjectMapper
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ResponseInfo
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException
import java.io.File
import java.io.IOException
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

class ExternalShareNetworkRequest(
    private val accountManager: OnlineStorageAccountManager,
    private val client: OkHttpClient,
) {
    class ExpiredShareException : Exception("The share link has expired")

    class NotFoundException : Exception("No such share link")

    class PinMissingException : Exception("The share link needs a PIN")

    class WrongPinException : Exception("Wrong PIN for the share link")

    /**
     * A GET, the builder's default method; the body is parsed as a JSON tree before use closes the
     * response, and a response without a body throws a NullPointerException.
     */
    fun getShareDetails(ownerId: String, shareHash: String, resourceId: String, pin: String?): ResponseInfo =
        call(request(url(ownerId, shareHash, resourceId), pin)).use { ResponseInfo.fromJson(mapper.readTree(it.body!!.byteStream())) }

    /**
     * PATCH with an empty body; the new name travels only as the name query parameter.
     */
    fun renameResource(ownerId: String, shareHash: String, resourceId: String, newName: String, pin: String?) =
        call(request(url(ownerId, shareHash, resourceId).addQueryParameter("name", newName), pin).patch(empty)).close()

    fun createContainerResource(ownerId: String, shareHash: String, parentId: String, name: String, pin: String?) = call(
        request(url(ownerId, shareHash, parentId, "children").addQueryParameter("name", name).addQueryParameter("folder", "true"), pin).post(empty),
    ).close()

    /**
     * Ids are joined with commas, so ["a", "b"] becomes ids=a,b. A 207 counts as success in call,
     * so a partial failure is caught and thrown here.
     */
    fun moveResourcesToTrash(ownerId: String, shareHash: String, resourceIds: List<String>, pin: String?) =
        call(request(url(ownerId, shareHash, "trash").addQueryParameter("ids", resourceIds.joinToString(",")), pin).post(empty)).use {
            if (it.code == HTTP_MULTI_STATUS) throw SmartDriveException(ErrorType.GENERAL_MULTIPART_PARTIAL_ERROR)
        }

    /**
     * Streams the body into target, creating its parent folders first and overwriting any existing
     * file.
     */
    fun download(ownerId: String, shareHash: String, resourceId: String, pin: String?, target: File) =
        call(request(url(ownerId, shareHash, resourceId, "content"), pin)).use { response ->
            target.parentFile?.mkdirs()
            target.outputStream().use { out -> response.body!!.byteStream().copyTo(out) }
        }

    fun upload(ownerId: String, shareHash: String, parentId: String, name: String, content: RequestBody, pin: String?) = call(
        request(url(ownerId, shareHash, parentId, "children").addQueryParameter("name", name).addQueryParameter("conflict", "rename"), pin)
            .post(content),
    ).close()

    /**
     * Each segment goes through addPathSegment, which encodes it, so a slash inside an id stays
     * part of that segment; ("o", "h", "r", "content") yields base/links/o/h/r/content. The
     * builder is returned so callers can add query parameters.
     */
    private fun url(vararg segments: String): HttpUrl.Builder =
        account().smartDriveCommunicator.baseUrl().newBuilder().addPathSegment("links").apply { segments.forEach { addPathSegment(it) } }

    private fun account() = accountManager.selectedAccount ?: throw SmartDriveException(ErrorType.GENERAL, "no storage account")

    private fun request(url: HttpUrl.Builder, pin: String?): Request.Builder =
        Request.Builder().url(url.build()).header(ACCOUNT_HEADER, account().loginName).apply { pin?.let { header(PIN_HEADER, it) } }

    /**
     * execute blocks until the server answers, so callers must stay off the main thread; an
     * IOException becomes a NETWORK SmartDriveException.
     */
    private fun call(request: Request.Builder): Response {
        val response = try {
            client.newCall(request.build()).execute()
        } catch (e: IOException) {
            throw SmartDriveException(ErrorType.NETWORK, e.message, e)
        }
        if (!response.isSuccessful) {
            // Closed here because the caller never receives a failed response.
            response.close()
            throw when (response.code) {
                404 -> NotFoundException()
                410 -> ExpiredShareException()
                428 -> PinMissingException()
                403 -> WrongPinException()
                else -> SmartDriveException(ErrorType.fromHttpCode(response.code), "HTTP ${response.code}")
            }
        }
        return response
    }

    private companion object {
        const val ACCOUNT_HEADER = "X-Account"
        const val PIN_HEADER = "X-Share-Pin"
        const val HTTP_MULTI_STATUS = 207
        val mapper = ObjectMapper()
        /**
         * OkHttp rejects POST and PATCH without a body, so these calls send this zero-length one.
         */
        val empty = ByteArray(0).toRequestBody()
    }
}
