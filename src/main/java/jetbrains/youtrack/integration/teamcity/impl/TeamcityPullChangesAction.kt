/*
 * Pulls TeamCity VCS changes for one change processor and passes them to the VCS changes service.
 * tryPrepare copies the processor's settings into `data` inside a transaction, then fetches
 * changes through the REST client and converts each into a DTO, resolving its author to a user.
 * process then hands the stored DTOs to the service and advances the processor's last change id.
 * tryPrepare must run before process and before teamcityChanges, because `data` is lateinit and
 * `changes` is filled only there.
 */
package jetbrains.youtrack.integration.teamcity.impl

import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.integration.persistence.XdNoUserReason
import jetbrains.youtrack.integration.service.UserResolution
import jetbrains.youtrack.integration.service.setProgressMessage
import jetbrains.youtrack.integration.service.vcsUserResolutionService
import jetbrains.youtrack.integration.service.vcs.VcsChangesService
import jetbrains.youtrack.integration.teamcity.client.Change
import jetbrains.youtrack.integration.teamcity.client.UserRef
import jetbrains.youtrack.integration.teamcity.dto.TeamcityChangeDTO
import jetbrains.youtrack.integration.teamcity.persistence.XdTeamcityChangeProcessor

import mu.KLogging

open class TeamcityPullChangesAction(private val vcsChangesService: VcsChangesService) : TeamcityPullAction {

    /**
     * Filled by tryPrepare and read by process; nothing in this class clears it between runs.
     */
    protected val changes = arrayListOf<TeamcityChangeDTO>()
    protected lateinit var data: GetChangesData

    override fun tryPrepare(context: TeamcityPipelineContext): Boolean {
        val processor = context.processor
        // The processor fields are copied inside a transaction, so the REST call that follows can
        // run outside it using plain values.
        transactional {
            data = GetChangesData(processor.teamcityProjectId, processor.teamcityLastChangeId, processor.teamcityBuildTypeId, processor.project.name)
            processor.setProgressMessage(localizer.localizedMsg("TeamcityBuildConfMapping.Process_VCS_changes_since_{0}", processor.teamcityLastChangeId))
        }
        return try {
            // A null result becomes an empty list, and the list is stored in reverse order. The
            // last stored element is therefore the first one the client returned, which process
            // then saves as the last change id.
            changes.addAll(teamcityChanges(context)?.reversed()?.map { it.toChangeDTO(context) } ?: emptyList())
            true
        } catch (e: Throwable) {
            logger.error(e) { "Error while processing Teamcity integration for project [${data.projectName}]" }
            context.fail()
            false
        }
    }

    open fun teamcityChanges(context: TeamcityPipelineContext): List<Change>? =
        context.restClient.getChangesSince(data.teamcityProjectId, data.teamcityLastChangeId)

    override fun process(context: TeamcityPipelineContext) = transactional {
        vcsChangesService.processChanges(context.processor, changes.asSequence())
        // Receives null when no changes were fetched.
        context.processor.updateLastChangeId(changes.lastOrNull()?.id)
        // Taxidermy mode is switched off only once a pull brings back no changes at all.
        if (changes.isEmpty() && context.processor.taxidermy) {
            with(context.processor) {
                logInfo("Switching off changes taxidermy mode")
                taxidermy = false
            }
        }
    }

    protected data class GetChangesData(
        val teamcityProjectId: String,
        val teamcityLastChangeId: Long,
        val buildTypeId: String,
        val projectName: String
    )


    /**
     * Each change is converted in its own transaction, because user resolution reads persistent
     * data.
     */
    private fun Change.toChangeDTO(context: TeamcityPipelineContext): TeamcityChangeDTO = transactional {
        TeamcityChangeDTO(null, this.resolveUser(this.user, context), this, context.processor)
    }

    /**
     * Returns a resolution without a user and with a reason in each of these cases: no user
     * reference, no user found in TeamCity, a lookup error, or a user without an email. Only when
     * an email is present does it delegate to the VCS user resolution service.
     */
    private fun Change.resolveUser(userRef: UserRef?, context: TeamcityPipelineContext): UserResolution {
        val displayName = this.username ?: "Unknown user"
        if (userRef == null) {
            return UserResolution(null, displayName, XdNoUserReason.TEAMCITY_NO_USER_INFO_PROVIDED, null)
        }
        try {
            context.restClient.getUser(userRef) ?: return UserResolution(null, displayName, XdNoUserReason.TEAMCITY_NO_USER, null)
        } catch (e: Exception) {
            logger.error (e) { "Error while retrieving user information from TeamCity" }
            return UserResolution(null, displayName, XdNoUserReason.TEAMCITY_ERROR_RETRIEVING_USER, null)
        }.let {
            // A null email and an empty email are treated the same way.
            if (it.email.isNullOrEmpty()) {
                return UserResolution(null, displayName, XdNoUserReason.TEAMCITY_NO_EMAIL_FOR_THAT_USER, null)
            }

            return vcsUserResolutionService.resolveUser(context.processor,
                displayName,
                it.email!!,
                XdNoUserReason.TEAMCITY_NO_USER_IN_YOUTRACK_BY_EMAIL,
                XdNoUserReason.TEAMCITY_USER_IS_NOT_UNIQUE_BY_EMAIL,
                XdNoUserReason.INTEGRATION_NOT_AN_ASSIGNEE
            )
        }
    }

    companion object: KLogging()
}
