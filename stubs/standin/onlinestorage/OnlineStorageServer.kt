// Stand-in for the online-storage REST server (the real one cannot be had): a small HTTP server on
// 127.0.0.1 that keeps, per account, a tree of folders and files, the trash and the quota in
// memory and computes every answer from them. The start command and the tests create accounts
// and put files through createAccount and putFile.
package standin.onlinestorage

import com.fasterxml.jackson.databind.ObjectMapper
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import javax.imageio.ImageIO

/**
 * Serves a JSON REST API on a system-picked loopback port, keeping each account's folders and
 * files in memory as nodes linked by parentId beneath the ROOT and TRASH folders, which have no
 * parent. handle runs every call under the instance lock: X-Account picks the account, and the
 * last added route matching method and segments, "*" matching any one, answers. A ByteArray goes
 * out raw, null as 204, anything else as JSON; HttpError sets the code, as does an X-Status header
 * a handler adds. Share links resolve by owner id and hash after expiry and X-Share-Pin checks,
 * with ROOT meaning the shared folder.
 */
class OnlineStorageServer {

    class Node(
        val id: String,
        var parentId: String?,
        var name: String,
        val folder: Boolean,
        var content: ByteArray = ByteArray(0),
        var mimeType: String = if (folder) FOLDER_MIME else "application/octet-stream",
        val created: Long = System.currentTimeMillis(),
        var modified: Long = created,
    ) {
        var shareExpirationMillis: Long? = null
        var shared = false
        var shareWritable = false
        var shareHash: String? = null
        var sharePin: String? = null
        var description: String? = null
        var taken: Long? = null
        var device: String? = null
        var latitude: Double? = null
        var longitude: Double? = null
    }

    class Account(val login: String, var quotaMax: Long) {
        val nodes = LinkedHashMap<String, Node>()

        val ownerId: String = UUID.randomUUID().toString().substring(0, 8)

        val connectedShares = LinkedHashMap<String, MutableMap<String, Any?>>()

        fun children(id: String) = nodes.values.filter { it.parentId == id }

        fun used(): Long = nodes.values.sumOf { it.content.size.toLong() }
    }

    class HttpError(val code: Int, message: String) : Exception(message)

    class Request(val exchange: HttpExchange, val account: Account, val path: List<String>) {
        val method: String = exchange.requestMethod
        val query: Map<String, String> = (exchange.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }
            .associate { decode(it.substringBefore('=')) to decode(it.substringAfter('=', "")) }

        fun param(name: String) = query[name] ?: throw HttpError(400, "missing $name")
    }

    private val accounts = HashMap<String, Account>()
    private val json = ObjectMapper()
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    private val routes = mutableListOf<Triple<String, List<String>, (Request) -> Any?>>()

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        route("GET", "user") { r -> mapOf("login" to r.account.login, "quotaMax" to r.account.quotaMax, "quotaUsed" to r.account.used()) }
        route("GET", "resources/*") { r -> toJson(r.account, node(r.account, r.path[1])) }
        route("GET", "resources/*/children") { r -> r.account.children(folder(r.account, r.path[1]).id).map { toJson(r.account, it) } }
        route("POST", "resources/*/children") { r -> toJson(r.account, create(r)) }
        route("PATCH", "resources/*") { r -> toJson(r.account, rename(r.account, node(r.account, r.path[1]), r.param("name"))) }
        route("POST", "resources/*/move") { r -> toJson(r.account, move(r.account, node(r.account, r.path[1]), r.param("target"), r.query["conflict"])) }
        route("POST", "resources/*/copy") { r ->
            val node = node(r.account, r.path[1])
            val target = folder(r.account, r.param("target")).id
            toJson(r.account, copy(r.account, node, target, freeName(r.account, target, node.name, r.query["conflict"])))
        }
        route("DELETE", "resources/*") { r -> delete(r.account, node(r.account, r.path[1])); null }
        route("DELETE", "resources/*/children") { r -> r.account.children(folder(r.account, r.path[1]).id).forEach { delete(r.account, it) }; null }
        route("GET", "shares") { r -> live(r.account).filter { it.shared }.map { toJson(r.account, it) } }
        route("GET", "media") { r ->
            live(r.account).filter { it.mimeType.startsWith("image/") || it.mimeType.startsWith("video/") }
                .filter { it.mimeType.startsWith(mapOf("photos" to "image/", "videos" to "video/")[r.query["type"]] ?: "") }
                .filter { node -> year(node).let { it >= (r.query["from"]?.toInt() ?: it) && it <= (r.query["to"]?.toInt() ?: it) } }
                .sortedByDescending { it.taken ?: it.modified }.map { toJson(r.account, it) }
        }
        shareRoutes()
        route("GET", "resources/*/content") { r -> node(r.account, r.path[1]).content }
        route("GET", "resources/*/thumbnail") { r -> thumbnail(node(r.account, r.path[1]), r.query["size"]?.toInt() ?: 128) }
        server.createContext("/") { exchange -> handle(exchange) }
        server.start()
    }

    /** Adds a call; one added later wins over an earlier one for the same path. */
    fun route(method: String, pattern: String, handler: (Request) -> Any?) {
        routes += Triple(method, pattern.split('/'), handler)
    }

    fun stop() = server.stop(0)

    @Synchronized
    fun createAccount(login: String, quotaMax: Long = 2L * 1024 * 1024 * 1024) {
        val account = Account(login, quotaMax)
        account.nodes[ROOT] = Node(ROOT, null, "", true)
        account.nodes[TRASH] = Node(TRASH, null, "Trash", true)
        accounts[login] = account
    }

    @Synchronized
    fun putFile(login: String, path: String, content: ByteArray, mimeType: String = "application/octet-stream"): String {
        val account = accounts.getValue(login)
        val names = path.trim('/').split('/')
        var parent = ROOT
        for (name in names.dropLast(1)) {
            parent = (account.children(parent).firstOrNull { it.folder && it.name == name } ?: add(account, parent, name, true)).id
        }
        account.children(parent).firstOrNull { it.name == names.last() }?.let { account.nodes.remove(it.id) }
        return add(account, parent, names.last(), false, content, mimeType).id
    }

    @Synchronized
    fun find(login: String, path: String, from: String = ROOT): Node? {
        val account = accounts.getValue(login)
        var node: Node? = account.nodes[from]
        for (name in path.trim('/').split('/').filter { it.isNotEmpty() }) {
            node = node?.let { n -> account.children(n.id).firstOrNull { it.name == name } }
        }
        return node
    }

    @Synchronized
    fun share(login: String, id: String, expirationMillis: Long? = null, writable: Boolean = false, pin: String? = null): String {
        val account = accounts.getValue(login)
        account.nodes.getValue(id).apply {
            shared = true; shareExpirationMillis = expirationMillis; shareWritable = writable; sharePin = pin
            if (shareHash == null) shareHash = UUID.randomUUID().toString().replace("-", "")
        }
        return link(account, account.nodes.getValue(id))
    }

    @Synchronized
    fun setMediaInfo(login: String, id: String, taken: Long?, device: String?, latitude: Double?, longitude: Double?) {
        accounts.getValue(login).nodes.getValue(id).apply { this.taken = taken; this.device = device; this.latitude = latitude; this.longitude = longitude }
    }

    private fun add(account: Account, parentId: String, name: String, folder: Boolean, content: ByteArray = ByteArray(0), mimeType: String? = null): Node {
        if (!folder && account.used() + content.size > account.quotaMax) throw HttpError(507, "quota exceeded")
        val node = Node(UUID.randomUUID().toString(), parentId, name, folder, content)
        if (mimeType != null) node.mimeType = mimeType
        account.nodes[node.id] = node
        account.nodes[parentId]?.modified = node.created
        return node
    }

    private fun live(account: Account) = account.nodes.values.filter { node ->
        node.parentId != null && generateSequence(node) { n -> n.parentId?.let { account.nodes[it] } }.none { it.id == TRASH }
    }

    private fun node(account: Account, id: String) = account.nodes[id] ?: throw HttpError(404, "no resource $id")

    private fun folder(account: Account, id: String) = node(account, id).also { if (!it.folder) throw HttpError(400, "not a folder") }

    private fun create(r: Request): Node {
        val parent = folder(r.account, r.path[1])
        if (r.param("name").isBlank() || r.param("name").contains('/')) throw HttpError(400, "bad name")
        val name = freeName(r.account, parent.id, r.param("name"), r.query["conflict"])
        return if (r.query["folder"] == "true") {
            add(r.account, parent.id, name, true)
        } else {
            add(r.account, parent.id, name, false, r.exchange.requestBody.readBytes(), r.exchange.requestHeaders.getFirst("Content-Type"))
        }
    }

    private fun rename(account: Account, node: Node, name: String): Node {
        if (node.parentId == null) throw HttpError(400, "system folder")
        if (name.isBlank() || name.contains('/')) throw HttpError(400, "bad name")
        node.name = freeName(account, node.parentId!!, name, null, node)
        node.modified = System.currentTimeMillis()
        return node
    }

    private fun freeName(account: Account, parentId: String, name: String, conflict: String?, except: Node? = null): String {
        val clash = account.children(parentId).firstOrNull { it.name == name && it !== except } ?: return name
        return when (conflict) {
            "overwrite" -> name.also { delete(account, clash) }
            "rename" -> {
                val dot = name.lastIndexOf('.').takeIf { it > 0 } ?: name.length
                generateSequence(1) { it + 1 }.map { "${name.substring(0, dot)} ($it)${name.substring(dot)}" }
                    .first { candidate -> account.children(parentId).none { it.name == candidate } }
            }
            else -> throw HttpError(409, "name exists")
        }
    }

    private fun move(account: Account, node: Node, targetId: String, conflict: String?): Node {
        val target = folder(account, targetId)
        if (node.parentId == null) throw HttpError(400, "system folder")
        var up: Node? = target
        while (up != null) {
            if (up === node) throw HttpError(400, "target inside the resource")
            up = up.parentId?.let { account.nodes[it] }
        }
        node.name = freeName(account, target.id, node.name, conflict, node)
        node.parentId = target.id
        return node
    }

    private fun copy(account: Account, node: Node, targetId: String, name: String): Node {
        val children = account.children(node.id)
        val copy = add(account, targetId, name, node.folder, node.content, node.mimeType)
        children.forEach { copy(account, it, copy.id, it.name) }
        return copy
    }

    private fun delete(account: Account, node: Node) {
        if (node.parentId == null) throw HttpError(400, "system folder")
        account.children(node.id).forEach { delete(account, it) }
        account.nodes.remove(node.id)
    }

    private fun thumbnail(node: Node, size: Int): ByteArray {
        val image = (if (node.mimeType.startsWith("image/")) ImageIO.read(node.content.inputStream()) else null)
            ?: throw HttpError(404, "no thumbnail")
        val scale = size.toDouble() / maxOf(image.width, image.height)
        val thumb = BufferedImage(maxOf(1, (image.width * scale).toInt()), maxOf(1, (image.height * scale).toInt()), BufferedImage.TYPE_INT_RGB)
        thumb.createGraphics().apply { drawImage(image, 0, 0, thumb.width, thumb.height, null); dispose() }
        return ByteArrayOutputStream().also { ImageIO.write(thumb, "png", it) }.toByteArray()
    }

    private fun toJson(account: Account, node: Node): Map<String, Any?> = mapOf(
        "id" to node.id,
        "parentId" to node.parentId,
        "name" to node.name,
        "type" to if (node.parentId == null) "alias" else if (node.folder) "container" else "file",
        "size" to if (node.folder) account.children(node.id).size.toLong() else node.content.size.toLong(),
        "created" to node.created,
        "modified" to node.modified,
        "mimeType" to node.mimeType,
        "thumbnail" to if (node.mimeType.startsWith("image/")) "resources/${node.id}/thumbnail" else null,
        "shared" to node.shared,
        "shareExpiration" to node.shareExpirationMillis,
        "shareWritable" to node.shareWritable,
        "description" to node.description,
    )

    private fun shareRoutes() {
        route("PUT", "resources/*/description") { r ->
            node(r.account, r.path[1]).description = r.exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            toJson(r.account, node(r.account, r.path[1]))
        }
        route("GET", "resources/*/mediainfo") { r ->
            node(r.account, r.path[1]).let { mapOf("taken" to it.taken, "device" to it.device, "latitude" to it.latitude, "longitude" to it.longitude) }
        }
        route("POST", "resources/*/share") { r ->
            val node = node(r.account, r.path[1])
            if (node.parentId == null) throw HttpError(400, "system folder")
            share(r.account.login, node.id, r.query["expiration"]?.toLong(), r.query["writable"] == "true", r.query["pin"]?.takeIf { it.isNotEmpty() })
            shareJson(r.account, node)
        }
        route("GET", "resources/*/share") { r ->
            node(r.account, r.path[1]).takeIf { it.shared }?.let { shareJson(r.account, it) } ?: throw HttpError(404, "not shared")
        }
        route("DELETE", "resources/*/share") { r ->
            node(r.account, r.path[1]).apply { shared = false; shareHash = null; sharePin = null; shareExpirationMillis = null; shareWritable = false }
            null
        }
        route("GET", "links/*/*/*") { r ->
            val (owner, root) = sharedRoot(r)
            val node = linkNode(owner, root, r.path[3])
            mapOf(
                "share" to mapOf("share" to listOf(mapOf("expirationMillis" to root.shareExpirationMillis, "resourcePermission" to mapOf("writable" to root.shareWritable)))),
                "info" to toJson(owner, node) + ("children" to owner.children(node.id).map { toJson(owner, it) }),
            )
        }
        route("GET", "links/*/*/*/content") { r -> sharedRoot(r).let { (owner, root) -> linkNode(owner, root, r.path[3]).content } }
        route("PATCH", "links/*/*/*") { r ->
            val (owner, root) = writableRoot(r)
            toJson(owner, rename(owner, linkNode(owner, root, r.path[3]).also { if (it === root) throw HttpError(400, "share root") }, r.param("name")))
        }
        route("POST", "links/*/*/*/children") { r ->
            val (owner, root) = writableRoot(r)
            toJson(owner, create(Request(r.exchange, owner, listOf("resources", linkNode(owner, root, r.path[3]).id, "children"))))
        }
        route("POST", "links/*/*/trash") { r ->
            val (owner, root) = writableRoot(r)
            val ids = r.param("ids").split(',').filter { it.isNotEmpty() }
            val failed = ids.count { id ->
                runCatching { move(owner, linkNode(owner, root, id).also { if (it === root) throw HttpError(400, "share root") }, TRASH, "rename") }.isFailure
            }
            if (failed > 0) mapOf("failed" to failed).also { r.exchange.responseHeaders.add(STATUS_HEADER, "207") } else null
        }
        route("GET", "connected-shares") { r -> r.account.connectedShares.values.toList() }
        route("PUT", "connected-shares/*/*") { r ->
            val share = r.account.connectedShares[r.path[2]]
            if (share == null && r.account.connectedShares.size >= CONNECTED_SHARES_LIMIT) throw HttpError(429, "limit reached")
            val root = accounts.values.firstOrNull { it.ownerId == r.path[1] }?.let { owner -> live(owner).firstOrNull { it.shareHash == r.path[2] } }
            r.account.connectedShares[r.path[2]] = mutableMapOf("ownerId" to r.path[1], "hash" to r.path[2], "hasPin" to (root?.sharePin != null), "expiration" to r.query["expiration"]?.toLong())
            r.account.connectedShares[r.path[2]]
        }
        route("PATCH", "connected-shares/*") { r ->
            val share = r.account.connectedShares[r.path[1]] ?: throw HttpError(404, "not connected")
            r.query["hasPin"]?.let { share["hasPin"] = it == "true" }
            r.query["expiration"]?.let { share["expiration"] = it.toLong() }
            share
        }
        route("DELETE", "connected-shares/*") { r -> r.account.connectedShares.remove(r.path[1]) ?: throw HttpError(404, "not connected"); null }
    }

    private fun link(account: Account, node: Node) = "${baseUrl}share/${account.ownerId}/${node.shareHash}"

    private fun shareJson(account: Account, node: Node) = mapOf(
        "url" to link(account, node), "pin" to node.sharePin, "expiration" to node.shareExpirationMillis, "writable" to node.shareWritable,
    )

    private fun sharedRoot(r: Request): Pair<Account, Node> {
        val owner = accounts.values.firstOrNull { it.ownerId == r.path[1] } ?: throw HttpError(404, "no such link")
        val root = live(owner).firstOrNull { it.shared && it.shareHash == r.path[2] } ?: throw HttpError(404, "no such link")
        if ((root.shareExpirationMillis ?: Long.MAX_VALUE) < System.currentTimeMillis()) throw HttpError(410, "link expired")
        val pin = r.exchange.requestHeaders.getFirst(PIN_HEADER)
        if (root.sharePin != null && pin == null) throw HttpError(428, "PIN required")
        if (root.sharePin != null && pin != root.sharePin) throw HttpError(403, "wrong PIN")
        return owner to root
    }

    private fun writableRoot(r: Request) = sharedRoot(r).also { if (!it.second.shareWritable) throw HttpError(405, "read-only link") }

    private fun linkNode(owner: Account, root: Node, id: String): Node {
        if (id == ROOT) return root
        val node = owner.nodes[id] ?: throw HttpError(404, "no resource $id")
        if (generateSequence(node) { n -> n.parentId?.let { owner.nodes[it] } }.none { it === root }) throw HttpError(404, "no resource $id")
        return node
    }

    private fun year(node: Node): Int = java.util.Calendar.getInstance().apply { timeInMillis = node.taken ?: node.modified }.get(java.util.Calendar.YEAR)

    private fun handle(exchange: HttpExchange) {
        var code = 200
        var body: ByteArray
        var type = "application/json"
        try {
            val result = synchronized(this) {
                val account = accounts[exchange.requestHeaders.getFirst(ACCOUNT_HEADER)] ?: throw HttpError(401, "unknown account")
                val path = exchange.requestURI.rawPath.trim('/').split('/').map(::decode)
                val route = routes.lastOrNull { (method, pattern) ->
                    method == exchange.requestMethod && pattern.size == path.size &&
                        pattern.indices.all { pattern[it] == "*" || pattern[it] == path[it] }
                } ?: throw HttpError(404, "no such call")
                route.third(Request(exchange, account, path))
            }
            exchange.responseHeaders.getFirst(STATUS_HEADER)?.let { code = it.toInt(); exchange.responseHeaders.remove(STATUS_HEADER) }
            body = when (result) {
                is ByteArray -> result.also { type = "application/octet-stream" }
                null -> ByteArray(0).also { code = 204 }
                else -> json.writeValueAsBytes(result)
            }
        } catch (e: HttpError) {
            code = e.code
            body = json.writeValueAsBytes(mapOf("error" to e.message))
        }
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    companion object {
        const val ROOT = "ROOT"
        const val TRASH = "TRASH"
        const val ACCOUNT_HEADER = "X-Account"
        const val FOLDER_MIME = "inode/directory"
        const val PIN_HEADER = "X-Share-Pin"
        private const val STATUS_HEADER = "X-Status"
        const val CONNECTED_SHARES_LIMIT = 20

        private fun decode(s: String) = URLDecoder.decode(s, "UTF-8")
    }
}
