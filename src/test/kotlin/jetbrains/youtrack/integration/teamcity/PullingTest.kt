/*
 * Runs pulls against the CI server that TestHost provides and checks what ends up in the store.
 * changes() and builds() gather one processor's stored changes and the builds on its project's
 * issues as plain lists, so whole results can be compared at once. The tests cover the name sync
 * and a failing sync, changes attached with their users or a reason, a single change pulled by
 * revision, builds routed by branch actions including red ones, and a server that does not
 * validate.
 */
package jetbrains.youtrack.integration.teamcity

import jetbrains.charisma.customfields.persistence.fields.XdBuild
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.integration.persistence.vcs.XdVcsChange
import jetbrains.youtrack.integration.service.toDatetime
import jetbrains.youtrack.integration.teamcity.impl.teamcityService
import jetbrains.youtrack.integration.teamcity.persistence.XdTeamcityChangeProcessor
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class PullingTest {
    /**
     * Each row is the change id, the readable issue id, and the matched user's login or, when no
     * user was matched, the reason.
     */
    private fun changes(processor: XdTeamcityChangeProcessor) = XdVcsChange.all().filter { it.processor == processor }.map {
        listOf(it.changeId, it.issue!!.idReadable, it.user?.login ?: it.noUserReason)
    }

    /**
     * Builds are selected through their issue's project, so rows from any processor on the same
     * project would be included as well.
     */
    private fun builds(processor: XdTeamcityChangeProcessor) = XdBuild.all().filter { it.issue!!.project == processor.project }.map {
        listOf(it.issue!!.idReadable, it.name, it.buildTypeId, it.buildTypeName, it.branch, it.buildId)
    }

    @Test
    fun `names are synced to the full project path and the configuration's name, and an unknown project fails the pull`() {
        val processor = TestHost.processor()
        teamcityService.pull(processor)
        assertEquals("Shop > Web" to "Build", processor.teamcityProjectName to processor.teamcityBuildTypeName)

        // An unknown CI project id makes the name sync log an HTTP 404; the name stays null and no
        // build is attached.
        val unknown = TestHost.processor().also { transactional { it.teamcityProjectId = "Nope" } }
        teamcityService.pull(unknown)
        assertNull(unknown.teamcityProjectName)
        assertTrue(unknown.log.any { "Failed to synchronize names: HTTP 404" in it })
        assertEquals(emptyList<Any>(), builds(unknown))
    }

    @Test
    fun `changes are attached oldest first to the issues they name, with their users or the reason, once`() {
        val processor = TestHost.processor()
        teamcityService.pull(processor)
        // Changes 101 to 106 are attached oldest first; only 101 is tied to a user (alice), and
        // each of the others carries one of the reasons.
        val expected = listOf(
            listOf(101L, "SHOP-1", "alice"),
            listOf(102L, "SHOP-2", "TEAMCITY_NO_EMAIL_FOR_THAT_USER"),
            listOf(103L, "SHOP-2", "TEAMCITY_NO_USER_INFO_PROVIDED"),
            listOf(104L, "SHOP-3", "TEAMCITY_NO_USER_IN_YOUTRACK_BY_EMAIL"),
            listOf(105L, "SHOP-1", "TEAMCITY_NO_USER"),
            listOf(106L, "SHOP-4", "TEAMCITY_ERROR_RETRIEVING_USER"))
        assertEquals(expected, changes(processor))
        assertEquals("SHOP-3 Add a wish list (d4e5f6)", XdVcsChange.all().single { it.processor == processor && it.changeId == 104L }.comment)
        // The last change id moves to 106, the newest change pulled.
        assertEquals(106L, processor.teamcityLastChangeId)
        assertTrue(processor.taxidermy)

        // A second pull attaches no change twice and turns taxidermy off.
        teamcityService.pull(processor)
        assertEquals(expected, changes(processor))
        assertFalse(processor.taxidermy)
    }

    @Test
    fun `one change is pulled by its revision`() {
        val processor = TestHost.processor()
        val commit = teamcityService.pullChange(processor, "b72d40")!!
        assertEquals(listOf("102", "b72d40", "SHOP-2 Show prices with tax", 1), listOf(commit.id, commit.version, commit.comment, commit.files))
        // An unknown revision gives null, and a single-change pull stores nothing for the
        // processor.
        assertNull(teamcityService.pullChange(processor, "ffffff"))
        assertEquals(emptyList<Any>(), changes(processor))
    }

    @Test
    fun `builds go to the issues their branch's actions name, red ones only where those actions take them`() {
        // Feature branch actions take related issues and red builds, so build 43 on feature/wish
        // goes to SHOP-3, while build 44 on main goes to SHOP-1, SHOP-2 and SHOP-4 through the
        // default actions.
        val processor = TestHost.processor().also {
            transactional { it.featureBranchActions!!.apply { processRelatedIssues = true; processRedBuilds = true } }
        }
        teamcityService.pull(processor)
        assertEquals(listOf(
            listOf("SHOP-3", "43", "Shop_Web_Build", "Build", "feature/wish", "13"),
            listOf("SHOP-1", "44", "Shop_Web_Build", "Build", "main", "14"),
            listOf("SHOP-2", "44", "Shop_Web_Build", "Build", "main", "14"),
            listOf("SHOP-4", "44", "Shop_Web_Build", "Build", "main", "14")), builds(processor))
        // Failed build 42 on the default branch is logged and skipped, because the default actions
        // do not take red builds here.
        assertTrue(processor.log.any { "Build 42 assembled from default branch has 'failed' status" in it })
        assertEquals(Triple(14L, "44", "20261205T140000+0000".toDatetime()),
            Triple(processor.teamcityLastBuildId, processor.teamcityLastBuildNumber, processor.teamcityLastBuildAssembled))
        assertTrue(processor.buildTaxidermy)
        // A second pull adds no build and turns buildTaxidermy off.
        teamcityService.pull(processor)
        assertEquals(4, builds(processor).size)
        assertFalse(processor.buildTaxidermy)

        // With red builds on for the default branch, the failed build 42 is attached to SHOP-2,
        // SHOP-1 and SHOP-4, in that order.
        val red = TestHost.processor().also { transactional { it.defaultBranchActions.processRedBuilds = true } }
        teamcityService.pull(red)
        assertEquals(listOf(listOf("SHOP-2", "42"), listOf("SHOP-1", "42"), listOf("SHOP-4", "42")), builds(red).map { it.take(2) })
    }

    @Test
    fun `a server that does not validate logs its error and runs no action`() {
        // With a wrong password the server does not validate: the log holds the 401 message twice
        // in one entry, no action runs, the name stays null and the last change stays -1.
        val processor = TestHost.processor(server = TestHost.server(password = "wrong"))
        teamcityService.pull(processor)
        assertEquals(listOf("HTTP 401 from ${TestHost.ci.url}/app/rest/server: HTTP 401 from ${TestHost.ci.url}/app/rest/server"),
            processor.log.map { it.substringAfter("]: ") })
        assertNull(processor.teamcityProjectName)
        assertEquals(-1L, processor.teamcityLastChangeId)
    }
}
