/*
 * Checks the stored server and processor entities. For a server: its defaults, its refusal without
 * credentials, and which edits require its client to be rebuilt. For a processor: its defaults and
 * how its last-change and last-build markers advance. Each write runs inside transactional, and
 * the assertions read the entities afterwards.
 */
package jetbrains.youtrack.integration.teamcity

import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.integration.service.ci.CommonBuildDTO
import jetbrains.youtrack.integration.service.ci.buildsProvider
import jetbrains.youtrack.integration.teamcity.persistence.XdTeamcityChangesProcessingOption
import jetbrains.youtrack.integration.teamcity.persistence.XdTeamcityServer
import jetbrains.youtrack.integration.teamcity.refactoring.AttachAndApplyCommandsLambda
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class PersistenceTest {
    private fun countServers() = XdTeamcityServer.all().count()

    @Test
    fun `a server is saved with defaults, refused without credentials, and tells when its client must be reset`() {
        val server = TestHost.server()
        assertTrue(server.enabled)
        assertEquals(300 to 300, server.socketTimeOut to server.readTimeOut)
        // A timeout given at creation replaces the default: readTimeOut 5 stays 5.
        assertEquals(5, transactional { XdTeamcityServer.new { url = "u"; token = "t"; readTimeOut = 5 } }.readTimeOut)

        val before = countServers()
        // A blank login counts as missing; the failed save leaves no server behind, which the
        // counts before and after confirm.
        val refused = assertThrows<ConstraintsValidationException> { transactional { XdTeamcityServer.new { url = "u"; login = " " } } }
        assertEquals("Login, password or token is required", refused.message)
        assertEquals(before, countServers())

        // Changing the URL, the token or a timeout makes shouldResetClient true; turning the
        // server off does not.
        assertTrue(transactional { server.url = "http://other"; server.shouldResetClient() })
        assertTrue(transactional { server.token = "t"; server.shouldResetClient() })
        assertTrue(transactional { server.readTimeOut = 10; server.shouldResetClient() })
        assertFalse(transactional { server.enabled = false; server.shouldResetClient() })
    }

    @Test
    fun `a processor is created with its defaults and kept`() {
        val processor = TestHost.processor()
        with(processor.defaultBranchActions) {
            assertTrue(processRelatedIssues && processMatchingIssues)
            assertEquals(buildsProvider.defaultBuildMappingQuery to buildsProvider.defaultRelatedIssuesQueryFilter, query to relatedIssuesQueryFilter)
        }
        with(processor.featureBranchActions!!) {
            assertFalse(processRelatedIssues || processMatchingIssues)
            assertEquals(buildsProvider.defaultBuildMappingQuery, query)
        }
        assertEquals(XdTeamcityChangesProcessingOption.ATTACH_AND_APPLY_COMMANDS, processor.changesProcessingOption)
        assertEquals(-1L, processor.teamcityLastChangeId)
        assertTrue(processor.taxidermy && processor.buildTaxidermy)
        assertEquals(-1L, processor.teamcityLastBuildId)
        assertNull(processor.teamcityLastBuildNumber)

        val build = CommonBuildDTO().apply { id = 7; number = "7"; start = 1000 }
        transactional {
            // The last change id only moves up: 120 and then 100 leave 120.
            processor.updateLastChangeId("120")
            processor.updateLastChangeId("100")
            // The second call, passed false, moves the last build id to 8 while the assembled time
            // stays at 1000 from the first call instead of becoming 2000.
            processor.setLastBuild(build)
            processor.setLastBuild(build.apply { id = 8; start = 2000 }, false)
            processor.taxidermy = false
            processor.changesProcessingOption = XdTeamcityChangesProcessingOption.ATTACH
        }
        assertEquals(120L, processor.teamcityLastChangeId)
        assertEquals(8L to 1000L, processor.teamcityLastBuildId to processor.teamcityLastBuildAssembled)
        // Running AttachAndApplyCommandsLambda sets the option back to ATTACH_AND_APPLY_COMMANDS
        // after it was set to ATTACH.
        transactional { AttachAndApplyCommandsLambda(processor) }
        assertEquals(XdTeamcityChangesProcessingOption.ATTACH_AND_APPLY_COMMANDS, processor.changesProcessingOption)

        // Renaming the CI project does not turn taxidermy back on.
        transactional { processor.teamcityProjectName = "renamed" }
        assertFalse(processor.taxidermy)
    }
}
