/*
 * Checks the REST views over a stored processor and over a user profile. The processor comes from
 * TestHost and is given names, last change 105 and last build 14 (#44 at 5000) before wrap builds
 * the view; settings() reads the view's fields in a fixed order, so one list comparison covers
 * them all. The tests show that an update writes only the fields the request carries, that a new
 * build configuration resets the progress markers, that a project's list holds only its own
 * processors, and that the guest's notification flags cannot be changed.
 */
package jetbrains.youtrack.integration.teamcity

import jetbrains.charisma.persistent.Project
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.db.wrap
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException
import jetbrains.youtrack.integration.notifications.fixInBuildNotificationsEnabled
import jetbrains.youtrack.integration.notifications.isCCCNotificationsEnabled
import jetbrains.youtrack.integration.service.ci.CommonBuildDTO
import jetbrains.youtrack.integration.teamcity.gap.ProjectTeamcityChangesProcessorsResource
import jetbrains.youtrack.integration.teamcity.gap.Teamcity
import jetbrains.youtrack.integration.teamcity.gap.TeamcityBuildConfig
import jetbrains.youtrack.integration.teamcity.gap.TeamcityChangesProcessor
import jetbrains.youtrack.integration.teamcity.gap.TeamcityProject
import jetbrains.youtrack.integration.teamcity.plugin.TeamcityUserProfile
import jetbrains.youtrack.persistent.XdUserProfile
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class ProcessorViewsTest {
    private val processor = TestHost.processor().also {
        transactional {
            it.teamcityProjectName = "Shop > Web"
            it.teamcityBuildTypeName = "Build"
            it.teamcityLastChangeId = 105
            it.setLastBuild(CommonBuildDTO().apply { id = 14; number = "44"; start = 5000 })
        }
    }
    /**
     * The view wraps the same stored entity, so reads through it see the transactional writes made
     * on processor.
     */
    private val view = wrap(TeamcityChangesProcessor::class.java, processor.entity)

    private fun settings() = with(view.teamcity) {
        listOf(project.id, project.name, buildType.id, buildType.name, lastChangeId, lastBuild?.id, lastBuild?.number, lastBuild?.assembled)
    }

    @Test
    fun `a processor's CI settings are read from the stored processor`() {
        assertEquals(listOf("Shop_Web", "Shop > Web", "Shop_Web_Build", "Build", 105L, "14", "44", 5000L), settings())
        assertEquals(processor.defaultBranchActions, view.defaultBranchActions.xdEntity)
        assertEquals(processor.featureBranchActions, view.featureBranchActions!!.xdEntity)
        assertTrue(view.defaultBranchActions.xdEntity.processRelatedIssues)
    }

    @Test
    fun `an update writes only the parts the request gives, and a new build configuration resets the processor`() {
        // A bare TeamcityBuildConfig changes nothing, as the assertion below shows. The Teamcity
        // with only a project changes just the project name, because a null project id leaves
        // Shop_Web in place.
        transactional { view.teamcity.updateFrom(TeamcityBuildConfig("Shop_Web_Deploy", "Deploy")) }
        transactional { view.teamcity.updateFrom(object : Teamcity() { override val project = TeamcityProject(null, "Web shop", null, null) }) }
        assertEquals(listOf("Shop_Web", "Web shop", "Shop_Web_Build", "Build", 105L, "14", "44", 5000L), settings())

        // A new build configuration id resets the last change to -1 and the last build to id -1,
        // no number and assembled time 0, and turns both taxidermy flags on; the name "Build"
        // stays because the request gives none.
        transactional { view.teamcity.updateFrom(object : Teamcity() { override val buildType = TeamcityBuildConfig("Shop_Web_Deploy", null) }) }
        assertEquals(listOf("Shop_Web", "Web shop", "Shop_Web_Deploy", "Build", -1L, "-1", null, 0L), settings())
        assertTrue(processor.taxidermy && processor.buildTaxidermy)
    }

    @Test
    fun `a project's processors are listed under that project alone`() {
        // A second TestHost processor must not show up in the list made for the first processor's
        // project.
        val other = TestHost.processor()
        val listed = ProjectTeamcityChangesProcessorsResource().list(wrap(Project::class.java, processor.project.entity))
        assertEquals(listOf(processor), listed)
        assertFalse(other in listed)
    }

    @Test
    fun `a user's notification flags are read and updated from the profile, never the guest's`() {
        val (profile, guestProfile) = transactional {
            val user = XdUser.new { login = "flags" }
            XdUserProfile.new { this.user = user; isCCCNotificationsEnabled = true } to XdUserProfile.new { this.user = security.guest }
        }
        val flags = TeamcityUserProfile(profile.entity)
        assertTrue(flags.isCCCNotificationsEnabled)
        assertFalse(flags.fixInBuildNotificationsEnabled)

        // Only the flag set on the request is written: the first update sets
        // fixInBuildNotificationsEnabled and keeps isCCCNotificationsEnabled true, and the second
        // turns only isCCCNotificationsEnabled off.
        transactional { flags.updateFrom(TeamcityUserProfile().apply { fixInBuildNotificationsEnabled = true }) }
        assertTrue(profile.fixInBuildNotificationsEnabled && profile.isCCCNotificationsEnabled)
        transactional { flags.updateFrom(TeamcityUserProfile().apply { isCCCNotificationsEnabled = false }) }
        assertTrue(profile.fixInBuildNotificationsEnabled)
        assertFalse(profile.isCCCNotificationsEnabled)

        // The guest's update throws LocalizedBadRequestException and leaves the guest's flag
        // false.
        val error = assertThrows<LocalizedBadRequestException> {
            transactional { TeamcityUserProfile(guestProfile.entity).updateFrom(TeamcityUserProfile().apply { fixInBuildNotificationsEnabled = true }) }
        }
        assertEquals("This profile cannot be updated", error.message)
        assertFalse(guestProfile.fixInBuildNotificationsEnabled)
    }
}
