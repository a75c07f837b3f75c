/*
 * Applies TeamCity builds to issues according to a change processor's branch-specific actions, and
 * supplies the TeamCity-specific hooks that the generic BuildsIntegrationService calls during
 * processing. processBuild picks feature- or default-branch actions and skips failed builds unless
 * red builds are allowed. Otherwise it passes a TeamcityProcessingAdapter to the DTO's apply.
 * Hooks such as postProcessBuild receive that adapter type and read the processor from it. The
 * processor's last-assembled timestamp written here is read back through the adapter's
 * lastBuildDate.
 */
package jetbrains.youtrack.integration.teamcity.impl

import jetbrains.charisma.customfields.persistence.fields.XdBuild
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.integration.persistence.getBuildTypeId
import jetbrains.youtrack.integration.persistence.setBranch
import jetbrains.youtrack.integration.persistence.setBuildId
import jetbrains.youtrack.integration.persistence.setBuildTypeId
import jetbrains.youtrack.integration.persistence.setBuildTypeName
import jetbrains.youtrack.integration.persistence.setServer
import jetbrains.youtrack.integration.service.VcsCommonService
import jetbrains.youtrack.integration.service.ci.BuildStatus
import jetbrains.youtrack.integration.service.ci.BuildsIntegrationService
import jetbrains.youtrack.integration.service.setProgressMessage
import jetbrains.youtrack.integration.teamcity.dto.TeamcityBuildDTO
import jetbrains.youtrack.integration.teamcity.persistence.XdTeamcityChangeProcessor
import jetbrains.youtrack.integration.teamcity.persistence.XdTeamcityUser
import mu.KLogging
import org.springframework.stereotype.Service

@Service
class TeamcityBuildsService(
        override val vcsCommonService: VcsCommonService
) : BuildsIntegrationService<TeamcityBuildDTO, TeamcityProcessingAdapter>() {

    companion object : KLogging()

    override fun getIntegrationUser(): XdUser = XdTeamcityUser.get()

    /**
     * Each call returns a new pull action bound to this service.
     */
    fun newAction(): TeamcityPullAction = TeamcityPullBuildsAction(this)

    fun processBuild(build: TeamcityBuildDTO, processor: XdTeamcityChangeProcessor) {
        processor.setProgressMessage(localizer.localizedMsg("TeamcityBuildConfMapping.Process_TeamCity_build_{0}", build.number))

        /**
         * A build uses feature-branch actions only when it names a branch that is not the default;
         * a build with no branch, or with defaultBranch true, uses defaultBranchActions.
         */
        val actions = if (build.branch != null && !build.defaultBranch) {
            processor.featureBranchActions
        } else {
            processor.defaultBranchActions
        }

        /**
         * With no actions configured for that branch kind, the build is only logged, yet it is
         * still recorded as the last build below.
         */
        if (actions == null) {
            processor.logInfo("Build ${build.number}. No action found for branch ${build.branch}")
        } else {
            // The label compares against defaultBranchActions, so if both properties hold the same
            // actions, the log says default branch even for a feature build.
            val assembledAt = if (actions == processor.defaultBranchActions) "default branch" else "feature branch ${build.branch}"

            // Failed builds are skipped unless the chosen actions have processRedBuilds enabled.
            if (build.status == BuildStatus.FAILED && !actions.processRedBuilds) {
                processor.logInfo("Build ${build.number} assembled from " +
                    assembledAt +
                    " has 'failed' status. It will not be processed")
            } else {
                processor.logInfo("Build ${build.number}. Taking actions defined for $assembledAt")

                // The adapter pairs the processor with the chosen actions and is handed to the
                // DTO's apply.
                val adapter = TeamcityProcessingAdapter(processor, actions)
                build.apply(adapter)


                // A missing start time stores 0; TeamcityProcessingAdapter later reads this value
                // plus 1000 as lastBuildDate.
                processor.teamcityLastBuildAssembled = build.start ?: 0

            }

        }
        /**
         * Runs on every path, including failed builds that were skipped and branches with no
         * actions, so the processor records this build whether or not it was applied.
         */
        processor.setLastBuild(build, false)
    }

    override fun postProcessBuild(build: XdBuild,
                                  adapter: TeamcityProcessingAdapter,
                                  dto: TeamcityBuildDTO) {
        // Copies the TeamCity identity onto the stored build: the server from the processor, the
        // numeric id as text, the build type id and name (null when the DTO has no type), and the
        // branch.
        build.server = adapter.buildProcessor.server
        build.buildId = dto.id.toString()
        build.buildTypeId = dto.type?.id
        build.buildTypeName = dto.type?.name
        build.branch = dto.branch
    }

    override fun startProcessingIssues(adapter: TeamcityProcessingAdapter, dto: TeamcityBuildDTO, query: String) {
        adapter.processor.setProgressMessage(localizer.localizedMsg("TeamcityBuildConfMapping.Process_resolved_issues_for_build_{0}", query, dto.number))
    }

    override fun startProcessingRelatedIssues(adapter: TeamcityProcessingAdapter, dto: TeamcityBuildDTO) {
        adapter.buildProcessor.setProgressMessage(localizer.localizedMsg("TeamcityBuildConfMapping.Process_teamcity_related_issues_for_build_{0}", dto.number))
    }

    /**
     * Matching is by build type only: a build matches when any existing XdBuild has the same
     * buildTypeId, two null ids included, and a field that is not an XdBuild never matches.
     */
    override fun hasMatchesBuild(build: XdField, existedBuilds: List<XdField>): Boolean {
        if (build is XdBuild) {
            val buildTypeId = build.buildTypeId
            return existedBuilds.any { it is XdBuild && it.buildTypeId == buildTypeId }
        }
        return false
    }
}
