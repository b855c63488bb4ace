/*
 * Stand-in for the mail REST server and its sign-in (token) service: a small HTTP server on
 * 127.0.0.1 that keeps accounts, folders, mails and inbox ads in memory and computes every answer
 * from that state. The start command and the tests create accounts and deliver mails through its
 * calls (createAccount, deliverMail, addInboxAd). It also keeps each account's smart-inbox
 * permissions (status and version) and tracking consents, and serves the consent page to an
 * account that still has to decide (requireConsentDecision). It serves the newsletter page (the
 * account's mails with an unsubscribe address) and the track-and-trace orders computed from the
 * orders and parcels put in with addOrder and the state of their mails. Each mail has a smart-inbox
 * category (general, newsletter, order or social media), sent with its header; the counts hold
 * those of the inbox's categories. The app creates and renames folders. The account info names
 * each account's online-storage endpoint (storageEndpoint, which the start command and the tests
 * set to the storage stand-in's base URL), its user id for purchases and its mail quota: the size
 * of its mails against its limit (quotaTotal). It sends the app's mails (a copy in Sent, one in the
 * inbox of each recipient that is an account here; a recipient that is no address refuses the
 * mail) and keeps the drafts the app saves in the Drafts folder.
 */
package standin.mailserver

import com.fasterxml.jackson.databind.ObjectMapper
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong
import javax.imageio.ImageIO

class MailServer : Closeable {

    class Folder(val id: Long, var name: String, val type: String, val parentId: Long?) {
        var path: String = name
    }

    class Attachment(
        val id: Long,
        val name: String,
        val contentType: String,
        val content: ByteArray,
        val contentId: String? = null,
    )

    class Mail(
        val id: Long,
        var folderId: Long,
        val from: String,
        val to: String,
        val subject: String,
        val text: String?,
        val html: String?,
        val internalDate: Long,
        val attachments: List<Attachment>,
    ) {
        var seen = false
        var flagged = false
        var answered = false
        var cc: String? = null
        var revision = 0L
        /** The smart-inbox category: GENERAL, NEWSLETTER, ORDER or SOCIAL_MEDIA. */
        var category = GENERAL
        /** Set for a newsletter: the address that unsubscribes from it. */
        var unsubscribeUri: String? = null
            set(value) {
                field = value
                if (value != null) category = NEWSLETTER
            }
    }

    /** A parcel on its way; [mailIds] are the mails that tell of it. */
    class Shipment(val carrier: String, val description: String?, val trackingUrl: String?, val state: String?, val mailIds: List<Long>)

    /** An order at a shop, told of by the mails [mailIds], with its parcels. */
    class Order(val id: String, val shopName: String, val description: String?, val created: Long, val mailIds: List<Long>, val shipments: List<Shipment>)

    class Account(val email: String, val password: String, var name: String) {
        val folders = mutableListOf<Folder>()
        val mails = mutableListOf<Mail>()
        val inboxAds = mutableListOf<Map<String, Any?>>()
        val orders = mutableListOf<Order>()
        /** Parcels that belong to no order. */
        val shipments = mutableListOf<Shipment>()
        val pushTokens = mutableSetOf<String>()
        var spamMode = "THREE_WAY"
        var revision = 0L
        /** Permission type to its "status" (VALID or OPT_OUT) and "version"; an absent type is undecided. */
        val permissions = mutableMapOf<String, Map<String, String>>()
        /** Tracking-consent flag to the account's choice. */
        val consents = mutableMapOf<String, Boolean>()
        /** Set while the account has to decide on the consent page: the page's address holds it. */
        var consentLayerToken: String? = null
        /** The base URL of the account's online storage; null: the account has none. */
        var storageEndpoint: String? = null
        var purchaseUserId: String? = UUID.randomUUID().toString()
        /** The mail quota in bytes; the mails' subjects, bodies and attachments count against it. */
        var quotaTotal: Long = 1L shl 30

        fun quotaUsed(): Long = mails.sumOf { mail ->
            listOfNotNull(mail.subject, mail.text, mail.html).sumOf { it.toByteArray().size.toLong() } + mail.attachments.sumOf { it.content.size.toLong() }
        }

        fun folder(type: String): Folder = folders.first { it.type == type }
        fun mailsIn(folderId: Long) = mails.filter { it.folderId == folderId }

        /** A mail's category as the account sees it: order mails are sorted as such only while package tracking is allowed. */
        fun categoryOf(mail: Mail) =
            if (mail.category == ORDER && permissions["SI_TRACK_AND_TRACE"]?.get("status") != "VALID") GENERAL else mail.category

        /** Stores the account's choice; the order mails change their category with package tracking. */
        fun setPermission(type: String, status: String, version: String) {
            permissions[type] = mapOf("status" to status, "version" to version)
            if (type == "SI_TRACK_AND_TRACE") mails.filter { it.category == ORDER }.forEach(::touch)
        }

        fun touch(mail: Mail) {
            revision++
            mail.revision = revision
        }
    }

    class Attach(val name: String, val contentType: String, val content: ByteArray, val contentId: String? = null)

    private val requestLog = mutableListOf<String>()
    private val ids = AtomicLong(100)
    private val accounts = mutableMapOf<String, Account>()
    private val accessTokens = mutableMapOf<String, String>()
    private val refreshTokens = mutableMapOf<String, String>()
    private val json = ObjectMapper()
    private val http: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The base URL of the running server, ending with a slash. */
    val url: String get() = "http://127.0.0.1:${http.address.port}/"

    fun start(): MailServer = apply {
        http.createContext("/") { exchange ->
            try {
                synchronized(this) { handle(exchange) }
            } catch (e: Exception) {
                send(exchange, 500, mapOf("error" to e.toString()))
            } finally {
                exchange.close()
            }
        }
        http.start()
    }

    override fun close() = http.stop(0)

    /** Creates an account with the usual folders: Inbox (with a sub-folder), Drafts, Sent, Spam, Trash, Outbox. */
    @Synchronized
    fun createAccount(email: String, password: String, name: String = email.substringBefore('@')): Account {
        val account = Account(email, password, name)
        listOf("Inbox" to "INBOX", "Drafts" to "DRAFTS", "Sent" to "SENT", "Spam" to "SPAM", "Trash" to "TRASH")
            .forEach { (folderName, type) -> account.folders += Folder(ids.incrementAndGet(), folderName, type, null) }
        val inbox = account.folder("INBOX")
        account.folders += Folder(ids.incrementAndGet(), "Receipts", "", inbox.id).apply { path = "Inbox/Receipts" }
        account.folders += Folder(ids.incrementAndGet(), "Outbox", "OUTBOX", null)
        accounts[email] = account
        return account
    }

    @Synchronized
    fun account(email: String): Account = accounts.getValue(email)

    /** The calls answered so far, as "METHOD /path?query". */
    @Synchronized
    fun requests(): List<String> = requestLog.toList()

    /**
     * Puts a mail into a folder of the account (by folder type, "INBOX" by default), in a smart-inbox
     * category; a newsletter gets an unsubscribe address.
     */
    @Synchronized
    fun deliverMail(
        email: String,
        subject: String,
        text: String?,
        html: String? = null,
        from: String = "sender@example.org",
        folderType: String = "INBOX",
        internalDate: Long = System.currentTimeMillis(),
        attachments: List<Attach> = emptyList(),
        category: String = GENERAL,
    ): Mail {
        val account = account(email)
        val mail = Mail(
            ids.incrementAndGet(), account.folder(folderType).id, from, email, subject, text, html, internalDate,
            attachments.map { Attachment(ids.incrementAndGet(), it.name, it.contentType, it.content, it.contentId) },
        )
        mail.category = category
        if (category == NEWSLETTER) mail.unsubscribeUri = "mailto:unsubscribe@" + from.substringAfter('@')
        account.mails += mail
        account.touch(mail)
        return mail
    }

    /** Adds an inbox ad (the JSON fields of the ad endpoint) for the account. */
    @Synchronized
    fun addInboxAd(email: String, ad: Map<String, Any?>) {
        account(email).inboxAds += ad
    }

    /** Adds an order (or, with [shopName] null, parcels of no order) told of by the account's mails, which become order mails. */
    @Synchronized
    fun addOrder(email: String, shopName: String?, description: String?, mails: List<Mail>, shipments: List<Shipment> = emptyList()) {
        val account = account(email)
        mails.forEach {
            it.category = ORDER
            account.touch(it)
        }
        if (shopName == null) account.shipments += shipments
        else account.orders += Order("order-${ids.incrementAndGet()}", shopName, description, mails.minOf { it.internalDate }, mails.map { it.id }, shipments)
    }

    /** Makes the account decide on the consent page the next time the app asks. */
    @Synchronized
    fun requireConsentDecision(email: String) {
        account(email).consentLayerToken = UUID.randomUUID().toString()
    }

    /** Withdraws the account's access and refresh tokens, as a password change elsewhere does. */
    @Synchronized
    fun revokeTokens(email: String) {
        accessTokens.values.removeAll { it == email }
        refreshTokens.values.removeAll { it == email }
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath.trimEnd('/').split('/').filter { it.isNotEmpty() }
        val method = exchange.requestMethod
        requestLog += "$method ${exchange.requestURI.rawPath}" + (exchange.requestURI.rawQuery?.let { "?$it" } ?: "")
        if (path == listOf("oauth", "token") && method == "POST") return token(exchange)
        if (path.size == 2 && path[0] == "ConsentLayer") return consentLayer(exchange, path[1])
        if (path == listOf("Newsletter")) return sendBytes(exchange, 200, "text/html; charset=utf-8", NEWSLETTER_PAGE.toByteArray())
        val account = accessTokens[exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")]
            ?.let { accounts[it] }
            ?: return send(exchange, 401, mapOf("error" to "invalid_token"))
        val query = query(exchange.requestURI.rawQuery)
        when {
            path == listOf("Account") -> send(exchange, 200, mapOf(
                "email" to account.email, "name" to account.name, "newsletterWebViewUri" to "${url}Newsletter",
                "mobileContextEndpoint" to account.storageEndpoint, "obfuscatedUserId" to account.purchaseUserId,
                "quota" to mapOf("used" to account.quotaUsed(), "total" to account.quotaTotal),
            ))
            path == listOf("Newsletter", "Mails") -> send(exchange, 200, account.mails
                .filter { it.unsubscribeUri != null && it.folderId != account.folder("TRASH").id }.sortedByDescending { it.internalDate }
                .map { mapOf("uuid" to it.id.toString(), "from" to it.from, "subject" to it.subject, "date" to it.internalDate, "seen" to it.seen) })
            path == listOf("TrackAndTrace", "v3", "Orders") -> orders(exchange, account, query)
            path == listOf("Account", "Identity") && method == "PUT" -> {
                account.name = body(exchange)["name"] as String
                send(exchange, 204, null)
            }
            path == listOf("Folder") && method == "POST" -> {
                val request = body(exchange)
                val name = (request["name"] as String?).orEmpty().trim()
                val parent = account.folders.firstOrNull { it.id.toString() == request["parent"] }
                if (name.isEmpty() || '/' in name) return send(exchange, 400, mapOf("error" to "invalid folder name"))
                if (account.folders.any { it.parentId == parent?.id && it.name == name }) return send(exchange, 409, mapOf("error" to "folder exists"))
                account.folders += Folder(ids.incrementAndGet(), name, "", parent?.id).also { folder -> folder.path = parent?.let { "${it.path}/$name" } ?: name }
                send(exchange, 201, null)
            }
            path == listOf("Folder") -> folders(exchange, account)
            // the folders' counts, and those of the categories (the inbox's mails of each)
            path == listOf("Folder", "Counts") -> send(exchange, 200, counts(account))
            path == listOf("Settings", "Spam") -> send(exchange, 200, mapOf("mode" to account.spamMode))
            path == listOf("InboxAds") -> send(exchange, 200, account.inboxAds)
            path == listOf("Permissions") -> send(exchange, 200, account.permissions.map { mapOf("type" to it.key) + it.value })
            path.size == 2 && path[0] == "Permissions" && method == "PUT" -> {
                val choice = body(exchange)
                if (path[1] !in PERMISSION_VERSIONS || choice["status"] !in listOf("VALID", "OPT_OUT")) {
                    return send(exchange, 400, mapOf("error" to "unknown permission or status"))
                }
                account.setPermission(path[1], choice["status"] as String, choice["version"] as String)
                send(exchange, 204, null)
            }
            path == listOf("Pac") && method == "POST" -> send(exchange, 204, null)
            path == listOf("Consents") -> send(exchange, 200, account.consents)
            path == listOf("PermissionPlayOut") -> account.consentLayerToken?.let { token ->
                send(exchange, 200, mapOf(
                    "url" to "${url}ConsentLayer/$token", "pppMode" to "force", "forcePermissionLayer" to "consent",
                    "consentParameters" to mapOf("customer_email" to account.email, "mobileAppPurchaseUrl" to "${url}ConsentLayer/$token/Purchase"),
                ))
            } ?: send(exchange, 204, null)
            path == listOf("Send") && method == "POST" -> {
                val mail = body(exchange)
                val recipients = listOf("to", "cc").flatMap { (mail[it] as String?).orEmpty().split(',') }.filter { it.isNotBlank() }
                    .map { ADDRESS.find(it)?.value ?: return send(exchange, 400, mapOf("error" to "invalid recipient $it")) }
                if (recipients.isEmpty()) return send(exchange, 400, mapOf("error" to "no recipient"))
                val from = "${account.name} <${account.email}>"
                put(account, account.folder("SENT").id, from, mail)
                recipients.mapNotNull { accounts[it] }.distinct().forEach { put(it, it.folder("INBOX").id, from, mail) }
                send(exchange, 204, null)
            }
            path == listOf("Push") && method == "POST" -> {
                account.pushTokens += body(exchange)["token"] as String
                send(exchange, 204, null)
            }
            path.size >= 2 && path[0] == "Folder" -> {
                val folder = account.folders.firstOrNull { it.id.toString() == path[1] }
                    ?: return send(exchange, 404, mapOf("error" to "no such folder"))
                folderCall(exchange, account, folder, path.drop(2), query)
            }
            path.size >= 2 && path[0] == "Mail" -> {
                val mail = account.mails.firstOrNull { it.id.toString() == path[1] }
                    ?: return send(exchange, 404, mapOf("error" to "no such mail"))
                mailCall(exchange, account, mail, path.drop(2), query)
            }
            else -> send(exchange, 404, mapOf("error" to "unknown call"))
        }
    }

    /** The consent page (opened without the app's token) and its answer: all permissions and consents given or refused. */
    private fun consentLayer(exchange: HttpExchange, token: String) {
        val account = accounts.values.firstOrNull { it.consentLayerToken == token }
            ?: return send(exchange, 404, mapOf("error" to "no open decision"))
        if (exchange.requestMethod != "POST") return sendBytes(exchange, 200, "text/html; charset=utf-8", CONSENT_PAGE.toByteArray())
        val accept = body(exchange)["accept"] == true
        PERMISSION_VERSIONS.forEach { (type, version) ->
            account.setPermission(type, if (accept) "VALID" else "OPT_OUT", version)
        }
        CONSENT_FLAGS.forEach { account.consents[it] = accept }
        account.consentLayerToken = null
        send(exchange, 204, null)
    }

    private fun token(exchange: HttpExchange) {
        val form = query(String(exchange.requestBody.readBytes()))
        val email = when (form["grant_type"]?.firstOrNull()) {
            "password" -> form["username"]?.firstOrNull()?.takeIf {
                accounts[it]?.password == form["password"]?.firstOrNull()
            } ?: return send(exchange, 401, mapOf("error" to "invalid_grant", "error_description" to "Wrong address or password"))
            "refresh_token" -> refreshTokens[form["refresh_token"]?.firstOrNull()]
                ?: return send(exchange, 401, mapOf("error" to "invalid_grant", "error_description" to "Sign-in expired"))
            else -> return send(exchange, 400, mapOf("error" to "unsupported_grant_type", "error_description" to "Unsupported sign-in"))
        }
        val access = UUID.randomUUID().toString()
        val refresh = UUID.randomUUID().toString()
        accessTokens[access] = email
        refreshTokens[refresh] = email
        send(exchange, 200, mapOf("access_token" to access, "refresh_token" to refresh, "token_type" to "Bearer", "expires_in" to 3600))
    }

    private fun counts(account: Account) = (account.folders.map { folder ->
        folder.id.toString() to account.mailsIn(folder.id)
    } + CATEGORIES.map { category ->
        category to account.mailsIn(account.folder("INBOX").id).filter { account.categoryOf(it) == category }
    }).associate { (key, mails) -> key to mapOf("total" to mails.size, "unread" to mails.count { !it.seen }) }

    private fun folders(exchange: HttpExchange, account: Account) {
        fun tree(parentId: Long?): Map<String, Any> = mapOf("folder" to account.folders.filter { it.parentId == parentId }.map {
            mapOf(
                "id" to it.id.toString(),
                "attribute" to mapOf("folderName" to it.name, "folderType" to it.type, "folderPath" to it.path),
                "folders" to tree(it.id),
            )
        })
        val list = tree(null)
        // the tag covers the counts too: the app fetches them with the list, and keeps both while the tag holds
        val etag = "\"" + json.writeValueAsString(listOf(list, counts(account))).hashCode().toUInt().toString(16) + "\""
        exchange.responseHeaders.add("ETag", etag)
        if (exchange.requestHeaders.getFirst("If-None-Match") == etag) return send(exchange, 304, null)
        send(exchange, 200, list)
    }

    private fun folderCall(exchange: HttpExchange, account: Account, folder: Folder, rest: List<String>, query: Map<String, List<String>>) {
        when {
            rest.isEmpty() && exchange.requestMethod == "PUT" -> {
                val name = (body(exchange)["name"] as String?).orEmpty().trim()
                if (folder.type.isNotEmpty() || name.isEmpty() || '/' in name) return send(exchange, 400, mapOf("error" to "folder cannot take this name"))
                val oldPath = folder.path
                folder.name = name
                account.folders.filter { it.path == oldPath || it.path.startsWith("$oldPath/") }
                    .forEach { it.path = oldPath.substringBeforeLast('/', "").let { p -> if (p.isEmpty()) name else "$p/$name" } + it.path.removePrefix(oldPath) }
                send(exchange, 204, null)
            }
            rest.isEmpty() && exchange.requestMethod == "DELETE" -> {
                account.folders.removeAll { it.id == folder.id || it.parentId == folder.id }
                account.mails.removeAll { mail -> account.folders.none { it.id == mail.folderId } }
                send(exchange, 204, null)
            }
            rest == listOf("Mail") && exchange.requestMethod == "POST" -> send(exchange, 201, header(account, put(account, folder.id, account.email, body(exchange))))
            rest == listOf("Mail") && exchange.requestMethod == "DELETE" -> {
                account.mails.removeAll { it.folderId == folder.id }
                account.revision++
                send(exchange, 204, null)
            }
            rest == listOf("Mail") -> {
                var mails = account.mailsIn(folder.id)
                for (condition in query["condition"].orEmpty()) {
                    val value = condition.substringAfter(':').toLong()
                    mails = when (condition.substringBefore(':')) {
                        "mail.internaldate.before" -> mails.filter { it.internalDate < value }
                        "mail.internaldate.after" -> mails.filter { it.internalDate > value }
                        "mail.revision.min" -> mails.filter { it.revision >= value }
                        else -> return send(exchange, 400, mapOf("error" to "unknown condition $condition"))
                    }
                }
                val count = query["count"]?.firstOrNull()?.toInt() ?: Int.MAX_VALUE
                // the revision of the next change: "mail.revision.min:" with it asks for later changes
                send(exchange, 200, mapOf(
                    "revision" to (account.revision + 1).toString(),
                    "mail" to mails.sortedByDescending { it.internalDate }.take(count).map { header(account, it) },
                ))
            }
            rest == listOf("MailIds") -> {
                val after = query["after"]?.firstOrNull()?.toLong() ?: 0L
                send(exchange, 200, mapOf(
                    "revision" to (account.revision + 1).toString(),
                    "ids" to account.mailsIn(folder.id).filter { it.internalDate > after }.map { "../../Mail/${it.id}" },
                ))
            }
            else -> send(exchange, 404, mapOf("error" to "unknown call"))
        }
    }

    /**
     * The orders whose mails are not all in the trash, newest change first, a page of "limit" from
     * "offset"; "filter" UNREAD keeps orders with unread mails, ATTACHMENTS those with attachments.
     * The first page also holds the parcels of no order.
     */
    private fun orders(exchange: HttpExchange, account: Account, query: Map<String, List<String>>) {
        val trash = account.folder("TRASH").id
        fun mailsOf(ids: List<Long>) = account.mails.filter { it.id in ids && it.folderId != trash }
        fun shipment(it: Shipment) = mapOf(
            "carrier" to it.carrier, "shipmentDescription" to it.description, "carrierSupported" to (it.trackingUrl != null),
            "trackingGenericUrl" to it.trackingUrl, "trackingState" to it.state,
        )
        val filters = query["filter"].orEmpty()
        val all = account.orders.map { it to mailsOf(it.mailIds) }.filter { (_, mails) ->
            mails.isNotEmpty() && ("UNREAD" !in filters || mails.any { !it.seen }) && ("ATTACHMENTS" !in filters || mails.any { it.attachments.isNotEmpty() })
        }.sortedByDescending { (_, mails) -> mails.maxOf { it.internalDate } }
        val offset = query["offset"]?.firstOrNull()?.toInt() ?: 0
        val limit = query["limit"]?.firstOrNull()?.toInt() ?: 20
        send(exchange, 200, mapOf(
            "orders" to all.drop(offset).take(limit).map { (order, mails) ->
                mapOf(
                    "orderId" to order.id, "shopName" to order.shopName, "orderDescription" to order.description,
                    "orderCreationTimestamp" to order.created, "orderModificationTimestamp" to mails.maxOf { it.internalDate },
                    "unreadMailCount" to mails.count { !it.seen }, "mailUids" to mails.map { it.id.toString() },
                    "shipments" to order.shipments.map(::shipment),
                )
            },
            "shipments" to if (offset > 0 || filters.isNotEmpty()) emptyList() else account.shipments.filter { mailsOf(it.mailIds).isNotEmpty() }.map(::shipment),
            "nextOffset" to (offset + limit).takeIf { it < all.size },
        ))
    }

    private fun header(account: Account, mail: Mail): Map<String, Any?> = mapOf(
        "uri" to "../../Mail/${mail.id}",
        "bodyUri" to "../Mail/${mail.id}/Body",
        "from" to mail.from,
        "to" to mail.to,
        "cc" to mail.cc,
        "subject" to mail.subject,
        "internalDate" to mail.internalDate,
        "seen" to mail.seen,
        "flagged" to mail.flagged,
        "answered" to mail.answered,
        "hasHtml" to (mail.html != null),
        // a text body that is an armored PGP message (as the PGP stand-in's MessageCipher writes it)
        "pgpType" to "pgp/inline".takeIf { mail.text.orEmpty().contains("-----BEGIN PGP MESSAGE-----") },
        "revision" to mail.revision.toString(),
        "newsletterUnsubscribeUri" to mail.unsubscribeUri,
        "category" to account.categoryOf(mail),
        "attachments" to mail.attachments.map {
            mapOf(
                "id" to it.id, "name" to it.name, "contentType" to it.contentType, "size" to it.content.size,
                "contentId" to it.contentId, "uri" to "../Mail/${mail.id}/Attachment/${it.id}",
            )
        },
    )

    private fun mailCall(exchange: HttpExchange, account: Account, mail: Mail, rest: List<String>, query: Map<String, List<String>>) {
        val method = exchange.requestMethod
        when {
            rest.isEmpty() && method == "PATCH" -> {
                val flags = body(exchange)
                (flags["seen"] as Boolean?)?.let { mail.seen = it }
                (flags["flagged"] as Boolean?)?.let { mail.flagged = it }
                (flags["answered"] as Boolean?)?.let { mail.answered = it }
                account.touch(mail)
                send(exchange, 204, null)
            }
            rest.isEmpty() && method == "PUT" -> {
                account.mails.remove(mail)
                send(exchange, 200, header(account, put(account, mail.folderId, mail.from, body(exchange), mail.id)))
            }
            rest.isEmpty() && method == "DELETE" -> {
                account.mails.remove(mail)
                account.revision++
                send(exchange, 204, null)
            }
            rest == listOf("Move") && method == "POST" -> {
                val target = (body(exchange)["folderId"] as String).toLong()
                if (account.folders.none { it.id == target }) return send(exchange, 404, mapOf("error" to "no such folder"))
                mail.folderId = target
                account.touch(mail)
                send(exchange, 204, null)
            }
            rest == listOf("Body") -> {
                val text = query["format"]?.firstOrNull() == "text"
                val body = (if (text) mail.text else mail.html ?: mail.text)
                    ?: return send(exchange, 404, mapOf("error" to "no body"))
                val type = if (text || mail.html == null) "text/plain; charset=utf-8" else "text/html; charset=utf-8"
                sendBytes(exchange, 200, type, body.toByteArray())
            }
            rest.size >= 2 && rest[0] == "Attachment" -> {
                val attachment = mail.attachments.firstOrNull { it.id.toString() == rest[1] }
                    ?: return send(exchange, 404, mapOf("error" to "no such attachment"))
                if (rest.size == 2) return sendBytes(exchange, 200, attachment.contentType, attachment.content)
                val image = attachment.takeIf { it.contentType.startsWith("image/") }
                    ?.let { ImageIO.read(ByteArrayInputStream(it.content)) }
                    ?: return send(exchange, 404, mapOf("error" to "no thumbnail"))
                val width = query["width"]?.firstOrNull()?.toInt() ?: 120
                val height = query["height"]?.firstOrNull()?.toInt() ?: 120
                sendBytes(exchange, 200, "image/png", thumbnail(image, width, height))
            }
            else -> send(exchange, 404, mapOf("error" to "unknown call"))
        }
    }

    /** Puts a mail that the app sent or saved (to, cc, subject, text, html, attachments with base64 content) in the folder. */
    @Suppress("UNCHECKED_CAST")
    private fun put(account: Account, folderId: Long, from: String, mail: Map<String, Any?>, id: Long = ids.incrementAndGet()): Mail {
        val attachments = (mail["attachments"] as List<Map<String, String>>?).orEmpty().map {
            Attachment(ids.incrementAndGet(), it.getValue("name"), it.getValue("contentType"), Base64.getDecoder().decode(it["content"]))
        }
        return Mail(
            id, folderId, from, mail["to"] as String? ?: "", mail["subject"] as String? ?: "", mail["text"] as String?,
            mail["html"] as String?, System.currentTimeMillis(), attachments,
        ).also {
            it.cc = mail["cc"] as String?
            account.mails += it
            account.touch(it)
        }
    }

    /** Scales the image to fit into width x height, keeping its aspect ratio. */
    private fun thumbnail(image: BufferedImage, width: Int, height: Int): ByteArray {
        val scale = minOf(width.toDouble() / image.width, height.toDouble() / image.height, 1.0)
        val w = maxOf(1, (image.width * scale).toInt())
        val h = maxOf(1, (image.height * scale).toInt())
        val scaled = BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB)
        scaled.createGraphics().apply { drawImage(image, 0, 0, w, h, null); dispose() }
        return ByteArrayOutputStream().also { ImageIO.write(scaled, "png", it) }.toByteArray()
    }

    @Suppress("UNCHECKED_CAST")
    private fun body(exchange: HttpExchange): Map<String, Any?> =
        json.readValue(exchange.requestBody, Map::class.java) as Map<String, Any?>

    private fun query(raw: String?): Map<String, List<String>> = raw.orEmpty().split('&').filter { it.isNotEmpty() }
        .map { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }
        .groupBy({ it.first }, { it.second })

    private fun send(exchange: HttpExchange, code: Int, body: Any?) {
        if (body == null) {
            exchange.sendResponseHeaders(code, -1)
        } else {
            sendBytes(exchange, code, "application/json", json.writeValueAsBytes(body))
        }
    }

    private fun sendBytes(exchange: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    companion object {
        const val GENERAL = "GENERAL"
        const val NEWSLETTER = "NEWSLETTER"
        const val ORDER = "ORDER"
        const val SOCIAL_MEDIA = "SOCIAL_MEDIA"
        private val CATEGORIES = listOf(GENERAL, NEWSLETTER, ORDER, SOCIAL_MEDIA)

        /** The newsletter page: after the handshake it lists the account's newsletters; a tap opens one in the app. */
        private const val NEWSLETTER_PAGE = """<html><body><h1>Newsletters</h1><ul id="list"></ul>
<script>
if (ChimeraAndroid.handshake(1)) {
  fetch("Newsletter/Mails", {headers: {Authorization: "Bearer " + ChimeraAndroid.getAccessToken("newsletter", false)}})
    .then(function (r) { return r.json(); })
    .then(function (mails) {
      mails.forEach(function (m) {
        var item = document.createElement("li");
        item.textContent = m.from + ": " + m.subject;
        item.onclick = function () { ChimeraAndroid.openMail(m.uuid); };
        document.getElementById("list").appendChild(item);
      });
    });
}
</script></body></html>"""

        /** The permissions and the versions of their texts on the consent page. */
        private val PERMISSION_VERSIONS = mapOf(
            "SI_SMART_INBOX" to "1.2", "SI_MANUAL" to "1.0.3", "SI_TRACK_AND_TRACE" to "1.0.3", "SI_INTEREST_BASED_ADS" to "1.1.0",
        )
        /** An address, alone or in angle brackets after a name. */
        private val ADDRESS = Regex("[^<>,\\s]+@[^<>,\\s]+")
        private val CONSENT_FLAGS = listOf("BRAIN", "REACH", "TROP", "TGP", "ADVERTISEMENT")
        private const val CONSENT_PAGE = """<html><body><h1>Your choices</h1>
<p>Allow the smart inbox, package tracking, personalised ads and usage tracking?</p>
<button onclick="answer(true)">Accept</button> <button onclick="answer(false)">Decline</button>
<script>
MaM_Mail_App.permissionClientReady();
MaM_Mail_App.showWebView("layer=consent");
function answer(accept) {
  fetch(location.href, {method: "POST", body: JSON.stringify({accept: accept})})
    .then(function () { MaM_Mail_App.closeWebView("layer=consent"); });
}
</script></body></html>"""
    }
}
