/*
 * Talks to a CI server's REST API and turns its XML answers into client data classes with JAXB.
 * Each getter builds a path from the server root, sometimes with a URL-encoded locator, and passes
 * it to find, which opens one connection per call and sets timeouts, the Accept header and
 * authorization; find turns a 404 into null, and get turns that null into an IOException. With
 * completeObject set, the list methods fetch every listed item again, so one call can make many
 * requests. The SSL socket factory is built once from the stored key and used only on https
 * connections.
 */
package jetbrains.youtrack.integration.teamcity.client

import jetbrains.charisma.ssl.keystore.XdStorageEntry
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.security.KeyStore
import java.util.Base64
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.xml.bind.JAXBContext

/**
 * Asks the CI server's REST API over HTTP: basic authentication with login and password, or a
 * bearer token. Timeouts are in seconds, 0 meaning none.
 */
class TeamcityHttpClient(
        url: String,
        private val login: String?,
        private val password: String?,
        private val token: String?,
        private val socketTimeout: Int,
        private val readTimeout: Int,
        sslKey: XdStorageEntry?
) : TeamcityRestClient {

    private val serverUrl = url.trimEnd('/')
    /**
     * null when no key is stored; https connections then keep the JVM's default socket factory.
     */
    private val sslSocketFactory: SSLSocketFactory? = sslKey?.let { sslSocketFactory(it) }

    override fun getServer(): Server = get("/app/rest/server")

    /**
     * A server with no projects yields null projects, which becomes an empty list.
     */
    override fun getProjectsList(): List<Project> = get<Projects>("/app/rest/projects").projects.orEmpty()

    override fun getProject(projectId: String): Project = get("/app/rest/projects/id:${encode(projectId)}")

    override fun getBuildTypes(projectId: String): BuildTypes = get("/app/rest/projects/id:${encode(projectId)}/buildTypes")

    override fun getBuildType(buildTypeId: String): BuildType = get("/app/rest/buildTypes/id:${encode(buildTypeId)}")

    /**
     * The ref's href is used as a path from the server root.
     */
    override fun getBuildType(buildTypeRef: BuildTypeRef): BuildType = get(buildTypeRef.href)

    override fun getBuildsRefsSince(buildTypeId: String, successOnly: Boolean, defaultBranchOnly: Boolean, sinceBuildId: Long, completeObject: Boolean): Builds? {
        // The parts are joined with commas and encoded as one query value; for Shop_Web_Build
        // since 13 with successOnly and any branch this gives
        // "buildType:(id:Shop_Web_Build),sinceBuild:(id:13),status:SUCCESS,branch:(default:any)".
        val locator = listOfNotNull(
                "buildType:(id:$buildTypeId)",
                "sinceBuild:(id:$sinceBuildId)",
                if (successOnly) "status:SUCCESS" else null,
                if (defaultBranchOnly) "branch:(default:true)" else "branch:(default:any)")
        val builds = get<Builds>("/app/rest/builds?locator=${encode(locator.joinToString(","))}")
        // Each listed build is fetched again by id to get the full object; the !! makes a build
        // that now answers 404 fail the call.
        if (completeObject) builds.builds = builds.builds?.map { getBuild(it.id)!! }
        return builds
    }

    override fun getChange(changeId: Long): Change? = find("/app/rest/changes/id:$changeId")

    override fun getChange(changeRef: Change): Change? = find(changeRef.href)

    /**
     * Only the first change with that version in the build configuration is fetched in full; when
     * no change matches, the result is null.
     */
    override fun getChange(buildTypeId: String, revisionId: String): Change? =
            get<Changes>("/app/rest/changes?locator=${encode("buildType:(id:$buildTypeId),version:$revisionId")}")
                    .changes?.firstOrNull()?.let { getChange(it) }

    override fun getChangesSince(projectId: String, sinceChange: Long): List<Change>? {
        // The first page, from start 0, already holds full changes; each following page is reached
        // through nextHref and its entries are fetched one by one, until a page has no nextHref.
        var page = getChangesSince(sinceChange, 0, projectId, null, true)
        val changes = page.changes.orEmpty().toMutableList()
        while (page.nextHref != null) {
            page = get(page.nextHref!!)
            changes += page.changes.orEmpty().map { getChange(it)!! }
        }
        return changes
    }

    override fun getChangesSince(sinceChange: Long, start: Long, projectId: String?, buildTypeId: String?, completeObject: Boolean): Changes {
        // listOfNotNull drops the project and build configuration parts when they are null; start
        // sets the offset of the page.
        val locator = listOfNotNull(
                projectId?.let { "project:(id:$it)" },
                buildTypeId?.let { "buildType:(id:$it)" },
                "sinceChange:(id:$sinceChange)",
                "start:$start")
        val changes = get<Changes>("/app/rest/changes?locator=${encode(locator.joinToString(","))}")
        if (completeObject) changes.changes = changes.changes?.map { getChange(it)!! }
        return changes
    }

    override fun getBuildsSince(buildTypeId: String, sinceBuildId: Long, successfulOnly: Boolean, defaultBranchOnly: Boolean): List<Build>? =
            getBuildsRefsSince(buildTypeId, successfulOnly, defaultBranchOnly, sinceBuildId, true)?.builds

    override fun getBuild(buildId: Long): Build? = find("/app/rest/builds/id:$buildId")

    override fun getUser(userRef: UserRef): User? = find(userRef.href ?: "/app/rest/users/id:${userRef.id}")

    private inline fun <reified T : Any> get(path: String): T = find(path) ?: throw IOException("HTTP 404 from $serverUrl$path")

    /**
     * Reads the answer to [path] (from the server's root) as [T], or null when the server has no
     * such thing (404); any other answer that is not 2xx is an error naming the status and the URL.
     */
    private inline fun <reified T : Any> find(path: String): T? {
        val url = URL(serverUrl + path)
        val connection = url.openConnection() as HttpURLConnection
        try {
            // Timeouts are stored in seconds and set in milliseconds, so 300 becomes 300000; 0
            // stays 0, which HttpURLConnection takes as no timeout.
            connection.connectTimeout = socketTimeout * 1000
            connection.readTimeout = readTimeout * 1000
            connection.setRequestProperty("Accept", "application/xml")
            // A token comes before a login; with neither, no Authorization header is sent. A login
            // without a password sends "login:" encoded in base64.
            if (token != null) {
                connection.setRequestProperty("Authorization", "Bearer $token")
            } else if (login != null) {
                val credentials = Base64.getEncoder().encodeToString("$login:${password.orEmpty()}".toByteArray())
                connection.setRequestProperty("Authorization", "Basic $credentials")
            }
            if (connection is HttpsURLConnection && sslSocketFactory != null) {
                connection.sslSocketFactory = sslSocketFactory
            }
            // Reading responseCode sends the request; the body is read only for a 2xx answer.
            val status = connection.responseCode
            if (status == 404) return null
            if (status !in 200..299) throw IOException("HTTP $status from $url")
            return connection.inputStream.use { JAXBContext.newInstance(T::class.java).createUnmarshaller().unmarshal(it) as T }
        } finally {
            // The connection is released on every way out: a result, a null for 404, or an
            // exception.
            connection.disconnect()
        }
    }

    private fun encode(value: String) = URLEncoder.encode(value, "UTF-8")

    /**
     * Presents the stored client key on https connections; the server is trusted as the JVM trusts it.
     */
    private fun sslSocketFactory(sslKey: XdStorageEntry): SSLSocketFactory {
        val password = sslKey.password.orEmpty().toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12").apply {
            // The key store is held as base64 PKCS12 text; a missing store or password becomes
            // empty before it is loaded.
            load(Base64.getDecoder().decode(sslKey.keyStore.orEmpty()).inputStream(), password)
        }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, password) }.keyManagers
        return SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) }.socketFactory
    }
}
