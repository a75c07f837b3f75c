package jetbrains.youtrack.integration.teamcity

import host.request
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.integration.teamcity.client.Properties
import jetbrains.youtrack.integration.teamcity.client.UserRef
import jetbrains.youtrack.integration.teamcity.client.VcsRoot
import jetbrains.youtrack.integration.teamcity.gap.TeamCityServerTest
import jetbrains.youtrack.integration.teamcity.gap.TeamCityServerTestsResource
import jetbrains.youtrack.integration.teamcity.gap.TeamCityServersResource
import jetbrains.youtrack.integration.teamcity.gap.TeamcityServer
import jetbrains.youtrack.integration.teamcity.impl.teamcityService
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.io.IOException
import java.io.StringWriter
import javax.ws.rs.BadRequestException
import javax.ws.rs.ForbiddenException
import javax.xml.bind.JAXB

class ServerResourcesTest {
    /**
     * Runs before every test: loginAs with no permissions selects the shared admin, who holds
     * every Permission, so each test starts from full access whatever an earlier test logged in
     * as.
     */
    @BeforeEach
    fun admin() = TestHost.loginAs()

    /**
     * Applies the block to a fresh TeamcityServer, wraps it in a TeamCityServerTest, and runs the
     * resource inside request, which opens a transaction and keeps what resume was given. The
     * answer is cast back to TeamCityServerTest, and a null errorMessage means the connection
     * succeeded. An exception thrown by the resource, or passed to resume(Throwable), leaves
     * request, so callers can assert on it.
     */
    private fun test(server: TeamcityServer.() -> Unit): String? {
        val testData = TeamCityServerTest().apply { this.server = TeamcityServer().apply(server) }
        return (request { response, request -> TeamCityServerTestsResource().test(response, testData, request) } as TeamCityServerTest).errorMessage
    }

    @Test
    fun `a connection test gives the server's error, takes stored secrets and needs ADMIN_UPDATE_APP`() {
        val url = TestHost.ci.url
        assertNull(test { this.url = url; useToken = true; token = "ci-token" })
        assertNull(test { this.url = url; useToken = false; login = "admin"; password = "secret" })
        assertEquals("HTTP 401 from $url/app/rest/server", test { this.url = url; useToken = false; login = "admin"; password = "wrong" })
        // With no url set, the request is rejected before any connection is made.
        assertThrows<BadRequestException> { test { useToken = true; token = "ci-token" } }
        // Setting only the token is not enough; useToken must be given explicitly.
        assertEquals("useToken is required", assertThrows<BadRequestException> { test { this.url = url; token = "ci-token" } }.message)

        // The request gives the stored server's id but no password, so success here depends on the
        // stored password "secret" being used.
        val stored = TestHost.server()
        assertNull(test { id = stored.entity.toIdString(); this.url = url; useToken = false; login = "admin" })
        val storedWrong = TestHost.server(password = "wrong")
        // The same request against a server stored with "wrong" fails with 401, which shows that
        // the stored value is the one sent, not some default.
        assertEquals("HTTP 401 from $url/app/rest/server", test { id = storedWrong.entity.toIdString(); this.url = url; useToken = false; login = "admin" })

        // These permissions lack ADMIN_UPDATE_APP, so even a valid connection test is refused.
        TestHost.loginAs(Permission.UPDATE_PROJECT, Permission.ADMIN_READ_APP)
        assertThrows<ForbiddenException> { test { this.url = url; useToken = true; token = "ci-token" } }
    }

    @Test
    fun `the server list shows every server to readers and lets only admins change them`() {
        val server = TestHost.server()
        val resource = TeamCityServersResource()
        val id = server.entity.toIdString()
        // get() yields the base entity type, so reading the url requires the cast to
        // TeamcityServer.
        assertTrue(resource.get().any { it.id == id && (it as TeamcityServer).url == TestHost.ci.url })

        // Each reader permission can list servers but cannot change one.
        for (permission in listOf(Permission.UPDATE_PROJECT, Permission.ADMIN_READ_APP)) {
            TestHost.loginAs(permission)
            assertTrue(resource.get().any { it.id == id })
            assertThrows<ForbiddenException> { resource.update(id, TeamcityServer().apply { login = "other" }) }
        }
        // ADMIN_UPDATE_APP alone works the other way round: listing is refused but update is
        // allowed. The update writes through to the stored entity, as the read of server.login
        // shows.
        TestHost.loginAs(Permission.ADMIN_UPDATE_APP)
        assertThrows<ForbiddenException> { resource.get() }
        resource.update(id, TeamcityServer().apply { login = "other" })
        assertEquals("other", server.login)
    }

    @Test
    fun `a server's projects are those not archived, with their build configurations`() {
        val projects = TeamCityServersResource().projects(TestHost.server().entity.toIdString()).all.toList()
        assertEquals(listOf("Shop" to "Shop", "Shop_Web" to "Web"), projects.map { it.id to it.name })
        // projects[1] is Shop_Web, and its build configurations come back in the order shown.
        assertEquals(listOf("Shop_Web_Build" to "Build", "Shop_Web_Deploy" to "Deploy"), projects[1].buildConfigs.map { it.id to it.name })

        val wrong = TestHost.server(password = "wrong").entity.toIdString()
        // A connection failure while listing projects becomes a BadRequestException carrying the
        // same message as the connection test gives.
        val error = assertThrows<BadRequestException> { TeamCityServersResource().projects(wrong) }
        assertEquals("HTTP 401 from ${TestHost.ci.url}/app/rest/server", error.message)
        TestHost.loginAs(Permission.ADMIN_READ_APP, Permission.ADMIN_UPDATE_APP)
        // The ForbiddenException wins over the 401 that the wrong password would give, so the
        // access check comes first.
        assertThrows<ForbiddenException> { TeamCityServersResource().projects(wrong) }
    }

    @Test
    fun `the client reads builds, changes, users and pages of changes`() {
        val client = teamcityService.client(TestHost.ci.url, null, null, "ci-token", 0, 0, null)
        val build = client.getBuild(14)!!
        assertEquals("44" to "Shop_Web_Build", build.number to build.buildType.id)
        assertEquals(listOf("c0ffee", "e9a8b7"), build.changes!!.changes!!.map { it.displayVersion })
        assertEquals("SHOP-2 Round the tax", build.changes!!.changes!![0].comment)
        assertEquals(listOf("SHOP-4"), build.relatedIssues!!.issueUsage!!.map { it.issue!!.id })

        val change = client.getChange(101)!!
        assertEquals("src/cart.kt" to "9e0b11", change.fileChanges!!.files!!.single().let { it.fileName to it.before })
        val user = client.getUser(change.user!!)!!
        assertEquals("alice@example.com", user.email)
        assertEquals("alice", client.getUser(UserRef().apply { id = 1 })!!.username)
        assertNull(client.getUser(UserRef().apply { id = 9 }))
        assertThrows<IOException> { client.getUser(UserRef().apply { id = 4 }) }
        // getBuildTypes gives references; getBuildType follows one to the full build type.
        assertEquals("Shop_Web_Build", client.getBuildType(client.getBuildTypes("Shop_Web").buildTypes!![0]).id)

        assertEquals(listOf(106L, 105L, 104L, 103L, 102L, 101L), client.getChangesSince("Shop_Web", -1)!!.map { it.id })
        assertEquals(listOf(106L, 105L, 104L), client.getChangesSince("Shop_Web", 103)!!.map { it.id })
        assertEquals(listOf("SHOP-2 Show prices with tax"), client.getChangesSince("Shop_Web", 101)!!.filter { it.id == 102L }.map { it.comment })
        // The two flags pick different builds: with the first one set, 12 is left out; with the
        // second one set, 13 is left out, while 11 drops only because of sinceBuild.
        assertEquals(listOf(14L, 13L, 11L), client.getBuildsSince("Shop_Web_Build", -1, true, false)!!.map { it.id })
        assertEquals(listOf(14L, 12L), client.getBuildsSince("Shop_Web_Build", 11, false, true)!!.map { it.id })

        val root = JAXB.unmarshal("<vcs-root id='5'><properties><property name='branch' value='main'/></properties></vcs-root>".reader(), VcsRoot::class.java)
        assertEquals(listOf("branch" to "main"), root.properties!!.properties.map { it.name to it.value })
        val xml = StringWriter().also { JAXB.marshal(Properties(mapOf("branch" to "main")), it) }.toString()
        // Each map entry must marshal as a property element with name and value attributes, which
        // is the shape the VcsRoot parse above reads.
        assertTrue("<property name=\"branch\" value=\"main\"/>" in xml, xml)
    }
}
