/*
 * Talks to one account's storage server over blocking HTTP. Each public method builds a URL from
 * baseUrl and escaped path segments, adds the account header in request and runs the call through
 * call, which turns I/O failures and unsuccessful status codes into SmartDriveException. Methods
 * that return data pass the open response to json, which parses and closes it, and map the tree to
 * Resource, MediaInfo or ShareLink; the other methods close the response themselves. OkHttp's
 * execute blocks, so callers must stay off the main thread, as MediaDetailViewModel does with the
 * io scheduler.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive

import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.TargetOperationConflictResolution
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.StorageDatabase
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.MediaInfo
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ShareLink
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.phototimeline.TimelineSearchParams
import java.io.File
import java.io.IOException
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class SmartDriveCommunicator(
    private val serverUrl: String?,
    private val accountId: AccountId,
    private val loginName: String,
    private val database: StorageDatabase,
    private val client: OkHttpClient,
) {
    fun downloadUserInfosAndSystemFolders() {
        // The quota is stored before the root and trash folders are fetched, so a failure on
        // either folder leaves the new quota cached without them.
        val user = json(call(request(url("user"))))
        database.putQuota(accountId.toString(), user["quotaMax"].asLong(), user["quotaUsed"].asLong())
        listOf(aliases.root, aliases.trash).forEach { database.putResource(accountId.toString(), getResource(it)) }
    }

    fun getResource(resourceId: String): Resource = toResource(json(call(request(url("resources", resourceId)))))

    fun getChildren(resourceId: String): List<Resource> =
        json(call(request(url("resources", resourceId, "children")))).map(::toResource)

    fun getShares(): List<Resource> = json(call(request(url("shares")))).map(::toResource)

    /**
     * Each filter is added only when it is set, and the media type is sent as its lowercased enum
     * name; null params send no filter.
     */
    fun getMedia(params: TimelineSearchParams? = null): List<Resource> = json(call(request(url("media").apply {
        params?.mType?.let { addQueryParameter("type", it.name.lowercase()) }
        params?.fromYear?.let { addQueryParameter("from", it.toString()) }
        params?.toYear?.let { addQueryParameter("to", it.toString()) }
    }))).map(::toResource)

    /**
     * The description is sent as the raw body of a PUT, and the reply is parsed as the updated
     * resource.
     */
    fun setDescription(resourceId: String, description: String): Resource =
        toResource(json(call(request(url("resources", resourceId, "description")).put(description.toRequestBody()))))

    /**
     * taken, latitude and longitude become null unless the server sent a number, so a JSON null or
     * a string never turns into 0.
     */
    fun getMediaInfo(resourceId: String): MediaInfo = json(call(request(url("resources", resourceId, "mediainfo")))).let {
        MediaInfo(it["taken"].takeIf { n -> n.isNumber }?.asLong(), it["device"].textValue(), it["latitude"].takeIf { n -> n.isNumber }?.asDouble(), it["longitude"].takeIf { n -> n.isNumber }?.asDouble())
    }

    /**
     * writable is always sent; pin and expiration are sent only when given.
     */
    fun createShare(resourceId: String, pin: String?, expirationMillis: Long?, writable: Boolean): ShareLink =
        toShareLink(json(call(request(url("resources", resourceId, "share").apply {
            pin?.let { addQueryParameter("pin", it) }
            expirationMillis?.let { addQueryParameter("expiration", it.toString()) }
            addQueryParameter("writable", writable.toString())
        }).post(empty))))

    fun getShare(resourceId: String): ShareLink? = try {
        toShareLink(json(call(request(url("resources", resourceId, "share")))))
    } catch (e: SmartDriveException) {
        // NOT_FOUND means there is no share and yields null; every other error is rethrown.
        if (e.type == ErrorType.NOT_FOUND) null else throw e
    }

    /**
     * The body is not read, so the response is closed here to release the connection.
     */
    fun deleteShare(resourceId: String) = call(request(url("resources", resourceId, "share")).delete()).close()

    fun connectShare(ownerId: String, shareHash: String, expirationMillis: Long?) = call(
        request(url("connected-shares", ownerId, shareHash).apply {
            expirationMillis?.let { addQueryParameter("expiration", it.toString()) }
        }).put(empty),
    ).close()

    /**
     * Returns false instead of throwing when the server answers NOT_FOUND; hasPin and expiration
     * are sent only when non-null.
     */
    fun updateConnectedShare(shareHash: String, hasPin: Boolean?, expirationMillis: Long?): Boolean = try {
        call(request(url("connected-shares", shareHash).apply {
            hasPin?.let { addQueryParameter("hasPin", it.toString()) }
            expirationMillis?.let { addQueryParameter("expiration", it.toString()) }
        }).patch(empty)).close()
        true
    } catch (e: SmartDriveException) {
        if (e.type == ErrorType.NOT_FOUND) false else throw e
    }

    fun getConnectedShares(): List<String> = json(call(request(url("connected-shares")))).map { it["hash"].asText() }

    fun disconnectShare(shareHash: String) = call(request(url("connected-shares", shareHash)).delete()).close()

    /**
     * The name travels as a query parameter, and folder=true marks the new child as a folder.
     */
    fun createFolder(parentId: String, name: String): Resource =
        toResource(json(call(request(url("resources", parentId, "children").addQueryParameter("name", name).addQueryParameter("folder", "true")).post(empty))))

    /**
     * Unlike move and copy, upload always sends conflict=rename.
     */
    fun upload(parentId: String, name: String, content: RequestBody): Resource = toResource(
        json(call(request(url("resources", parentId, "children").addQueryParameter("name", name).addQueryParameter("conflict", "rename"))
            .post(content))),
    )

    fun rename(resourceId: String, name: String): Resource =
        toResource(json(call(request(url("resources", resourceId).addQueryParameter("name", name)).patch(empty))))

    /**
     * Move and copy send conflict only when a resolution is given.
     */
    fun move(resourceId: String, targetId: String, conflict: TargetOperationConflictResolution?): Resource =
        toResource(json(call(request(conflict(url("resources", resourceId, "move").addQueryParameter("target", targetId), conflict)).post(empty))))

    fun copy(resourceId: String, targetId: String, conflict: TargetOperationConflictResolution?): Resource =
        toResource(json(call(request(conflict(url("resources", resourceId, "copy").addQueryParameter("target", targetId), conflict)).post(empty))))

    fun delete(resourceId: String) = call(request(url("resources", resourceId)).delete()).close()

    /**
     * Uses the trash alias as the parent, so no real trash id is needed.
     */
    fun emptyTrash() = call(request(url("resources", aliases.trash, "children")).delete()).close()

    fun download(resourceId: String, target: File) {
        // use closes the response even when writing fails; parent directories are created first,
        // and a failure during the copy leaves a partial file.
        call(request(url("resources", resourceId, "content"))).use { response ->
            target.parentFile?.mkdirs()
            target.outputStream().use { out -> response.body!!.byteStream().copyTo(out) }
        }
    }

    /**
     * Null when the resource has no thumbnail path; the path is resolved against baseUrl, so a
     * relative path gains the server host, and only the account header is attached.
     */
    fun thumbnailUrl(resource: Resource, size: Int): GlideUrl? = resource.thumbnailUri?.let {
        GlideUrl(
            baseUrl().resolve(it)!!.newBuilder().addQueryParameter("size", size.toString()).build().toString(),
            LazyHeaders.Builder().addHeader(ACCOUNT_HEADER, loginName).build(),
        )
    }

    /** The base URL of the account's storage server: its endpoint, which the sign-in stores. */
    fun baseUrl(): HttpUrl = serverUrl?.toHttpUrl() ?: throw SmartDriveException(ErrorType.NETWORK, "no storage server set")

    /**
     * addPathSegment escapes each segment, so an id containing a slash stays one segment:
     * url("resources", "a/b") ends in resources/a%2Fb.
     */
    private fun url(vararg segments: String): HttpUrl.Builder =
        baseUrl().newBuilder().apply { segments.forEach { addPathSegment(it) } }

    /**
     * OVERWRITE becomes conflict=overwrite; null returns the builder unchanged.
     */
    private fun conflict(url: HttpUrl.Builder, conflict: TargetOperationConflictResolution?) =
        conflict?.let { url.addQueryParameter("conflict", it.name.lowercase()) } ?: url

    /**
     * header replaces any earlier X-Account value, so each request carries exactly one.
     */
    private fun request(url: HttpUrl.Builder) = Request.Builder().url(url.build()).header(ACCOUNT_HEADER, loginName)

    private fun call(request: Request.Builder): Response {
        val response = try {
            client.newCall(request.build()).execute()
        } catch (e: IOException) {
            throw SmartDriveException(ErrorType.NETWORK, e.message, e)
        }
        // The response is closed before throwing because no caller receives it; its code stays
        // readable after closing.
        if (!response.isSuccessful) {
            response.close()
            throw SmartDriveException(ErrorType.fromHttpCode(response.code), "HTTP ${response.code}")
        }
        // A successful response is returned open, and the caller becomes responsible for closing
        // it.
        return response
    }

    /**
     * use closes the response even if parsing throws.
     */
    private fun json(response: Response): JsonNode = response.use { mapper.readTree(it.body!!.byteStream()) }

    /**
     * asText and asLong coerce values, so a JSON null reads as "null" or 0, whereas textValue
     * gives null; description is read with a safe call, so only that key may be absent from the
     * reply.
     */
    private fun toResource(node: JsonNode) = Resource(
        node["id"].asText(),
        node["parentId"].textValue(),
        node["name"].asText(),
        node["type"].asText(),
        node["size"].asLong(),
        node["created"].asLong(),
        node["modified"].asLong(),
        node["mimeType"].textValue(),
        node["thumbnail"].textValue(),
        node["description"]?.textValue(),
        node["shared"].asBoolean(),
        node["shareExpiration"].takeIf { it.isNumber }?.asLong(),
        node["shareWritable"].asBoolean(),
    )

    /**
     * expiration is null unless it is numeric; pin is null when the server sends JSON null or no
     * text.
     */
    private fun toShareLink(node: JsonNode) = ShareLink(
        node["url"].asText(),
        node["pin"].textValue(),
        node["expiration"].takeIf { it.isNumber }?.asLong(),
        node["writable"].asBoolean(),
    )

    class Aliases(val root: String, val trash: String)

    companion object {
        private const val ACCOUNT_HEADER = "X-Account"
        private val mapper = ObjectMapper()
        // A shared empty body for POST, PUT and PATCH calls that carry only query parameters,
        // because OkHttp requires a body for those methods.
        private val empty = ByteArray(0).toRequestBody()

        // The JvmName stops the property getter from clashing with getAliases on the JVM; Java
        // code such as Contract calls getAliases.
        @get:JvmName("aliasesValue")
        val aliases = Aliases("ROOT", "TRASH")

        @JvmStatic
        fun getAliases() = aliases
    }
}
