// Stand-in for the CI build server: a small HTTP server on a local port that answers the REST API
// calls of the plug-in's client, computing each answer from a data file and the request. A user
// marked hidden is refused (403), as to an account that may not view users; changes of an unknown
// project are not found (404).
// Start it by itself with: CiServerKt <data file> <port>
package ci

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.w3c.dom.Element
import java.io.File
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.Base64
import javax.xml.parsers.DocumentBuilderFactory

class CiServer(dataFile: File, port: Int = 0) {
    private val data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dataFile).documentElement
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply { createContext("/") { handle(it) } }
    val url get() = "http://127.0.0.1:${server.address.port}"

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    /**
     * Every HTTP method is answered the same way here, while the real REST API treats methods
     * differently.
     */
    private fun handle(exchange: HttpExchange) {
        val uri = exchange.requestURI
        val (status, body) = when {
            !authorized(exchange.requestHeaders.getFirst("Authorization")) -> 401 to ""
            elements("user").any { it.attr("hidden") == "true" && uri.path == "/app/rest/users/id:${it.attr("id")}" } -> 403 to ""
            else -> answer(uri)?.let { 200 to it } ?: (404 to "")
        }
        val bytes = body.toByteArray()
        // The answer is always XML, whatever the Accept header asks for; the real REST API can
        // also answer JSON.
        exchange.responseHeaders.add("Content-Type", "application/xml")
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun authorized(header: String?): Boolean {
        val basic = "${data.attr("login")}:${data.attr("password")}".toByteArray()
        return header == "Bearer ${data.attr("token")}" || header == "Basic ${Base64.getEncoder().encodeToString(basic)}"
    }

    private fun answer(uri: URI): String? {
        val path = uri.path.removePrefix("/app/rest/").split('/')
        val id = path.getOrNull(1)?.removePrefix("id:")
        // Only the locator parameter is read, and everything after "locator=" is taken as the
        // locator. Other query parameters, such as fields, are ignored, unlike on the real server.
        val locator = Regex("(\\w+):(\\([^)]*\\)|[^,]*)").findAll(URLDecoder.decode(uri.rawQuery.orEmpty().removePrefix("locator="), "UTF-8"))
            .associate { it.groupValues[1] to it.groupValues[2].removeSurrounding("(", ")").removePrefix("id:") }
        // The answer is chosen by the first path segment plus the segment count. Any path not
        // listed gives 404 here, though the real API serves many more.
        return when (path[0] + "/" + path.size) {
            "server/1" -> tag("server", "versionMajor" to data.attr("versionMajor"), "versionMinor" to data.attr("versionMinor"))
            "projects/1" -> tag("projects", body = elements("project").joinToString("") { project(it, "project") })
            "projects/2" -> byId("project", id)?.let { project(it, "project") }
            "projects/3" -> byId("project", id)?.let {
                tag("buildTypes", body = elements("buildType").filter { it.attr("projectId") == id }.joinToString("") { buildTypeRef(it) })
            }
            "buildTypes/2" -> byId("buildType", id)?.let {
                tag("buildType", "id" to id, "name" to it.attr("name"), body = byId("project", it.attr("projectId"))?.let { p -> project(p, "project") }.orEmpty())
            }
            "builds/1" -> tag("builds", body = builds(locator).joinToString("") { build(it, full = false) })
            "builds/2" -> byId("build", id)?.let { build(it, full = true) }
            "changes/1" -> changes(locator).takeIf { locator["project"].let { it == null || byId("project", it) != null } }
            "changes/2" -> byId("change", id)?.let { change(it, full = true) }
            "users/2" -> byId("user", id)?.let { tag("user", *attrs(it, "id", "username", "name", "email")) }
            else -> null
        }
    }

    private fun builds(locator: Map<String, String>) = elements("build").filter { build ->
        locator["buildType"].let { it == null || it == build.attr("buildTypeId") } &&
            build.attr("id")!!.toLong() > (locator["sinceBuild"]?.toLong() ?: Long.MIN_VALUE) &&
            (locator["status"] == null || locator["status"] == build.attr("status")) &&
            (locator["branch"] != "default:true" || build.attr("defaultBranch") != "false")
    }.sortedByDescending { it.attr("id")!!.toLong() }

    private fun changes(locator: Map<String, String>): String {
        val changes = elements("change").filter { change ->
            val buildType = byId("buildType", change.attr("buildTypeId"))
            locator["project"].let { it == null || it == buildType?.attr("projectId") } &&
                locator["buildType"].let { it == null || it == change.attr("buildTypeId") } &&
                locator["version"].let { it == null || it == change.attr("version") } &&
                change.attr("id")!!.toLong() > (locator["sinceChange"]?.toLong() ?: Long.MIN_VALUE)
        }.sortedByDescending { it.attr("id")!!.toLong() }
        val start = locator["start"]?.toInt() ?: 0
        val count = locator["count"]?.toInt() ?: data.attr("pageSize")?.toInt() ?: 100
        val next = if (start + count < changes.size) {
            val terms = locator + ("start" to "${start + count}") + ("count" to "$count")
            "/app/rest/changes?locator=" + URLEncoder.encode(terms.entries.joinToString(",") { "${it.key}:${it.value}" }, "UTF-8")
        } else null
        return tag("changes", "count" to "${changes.drop(start).take(count).size}", "nextHref" to next,
            body = changes.drop(start).take(count).joinToString("") { change(it, full = false) })
    }

    private fun project(project: Element, name: String): String = tag(name, *attrs(project, "id", "name", "archived", "parentProjectId"),
        body = byId("project", project.attr("parentProjectId"))?.let { project(it, "parentProject") }.orEmpty())

    private fun buildTypeRef(buildType: Element) =
        tag("buildType", *attrs(buildType, "id", "name"), "href" to "/app/rest/buildTypes/id:${buildType.attr("id")}")

    private fun build(build: Element, full: Boolean): String {
        val attrs = attrs(build, "id", "number", "status", "branchName", "defaultBranch") + ("href" to "/app/rest/builds/id:${build.attr("id")}")
        if (!full) return tag("build", *attrs)
        val changes = build.attr("changes").orEmpty().split(' ').mapNotNull { byId("change", it) }
        val issues = build.attr("relatedIssues").orEmpty().split(' ').filter { it.isNotEmpty() }
        return tag("build", *attrs, body = buildTypeRef(byId("buildType", build.attr("buildTypeId"))!!) +
            tag("startDate", body = build.attr("startDate").orEmpty()) +
            tag("changes", "count" to "${changes.size}", body = changes.joinToString("") { change(it, full = true) }) +
            tag("relatedIssues", body = issues.joinToString("") { tag("issueUsage", body = tag("issue", "id" to it)) }))
    }

    private fun change(change: Element, full: Boolean): String {
        val attrs = attrs(change, "id", "version", "username", "date") + ("href" to "/app/rest/changes/id:${change.attr("id")}")
        if (!full) return tag("change", *attrs)
        val user = change.attr("userId")?.let { userId ->
            tag("user", "id" to userId, "username" to change.attr("username"), "href" to "/app/rest/users/id:$userId")
        }
        val files = children(change, "file").joinToString("") {
            tag("file", *attrs(it, "before-revision", "after-revision", "file", "relative-file"))
        }
        return tag("change", *attrs, body = tag("comment", body = children(change, "comment").single().textContent) +
            tag("files", body = files) + user.orEmpty())
    }

    private fun elements(name: String) = children(data, name)

    private fun children(parent: Element, name: String) =
        parent.getElementsByTagName(name).let { nodes -> (0 until nodes.length).map { nodes.item(it) as Element } }

    private fun byId(name: String, id: String?) = elements(name).firstOrNull { it.attr("id") == id }

    private fun Element.attr(name: String) = getAttribute(name).takeIf { it.isNotEmpty() }

    private fun attrs(element: Element, vararg names: String) = names.map { it to element.attr(it) }.toTypedArray()

    private fun tag(name: String, vararg attrs: Pair<String, String?>, body: String = ""): String {
        fun escape(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")
        val attributes = attrs.filter { it.second != null }.joinToString("") { " ${it.first}=\"${escape(it.second!!)}\"" }
        return "<$name$attributes>${if (name == "comment" || name == "startDate") escape(body) else body}</$name>"
    }
}

fun main(args: Array<String>) {
    val server = CiServer(File(args.getOrElse(0) { "stubs/ci-server.xml" }), args.getOrNull(1)?.toInt() ?: 8111).start()
    println("CI server stand-in listening on ${server.url}")
}
