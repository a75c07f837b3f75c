/*
 * Fetches new TeamCity builds for a processor's build type and hands each one to
 * TeamcityBuildsService. tryPrepare reads the processor's settings inside a transaction, queries
 * the REST client outside it, and keeps builds with ids above the last known id, reversed, in this
 * instance's list. process then handles each stored build in its own transaction. tryPrepare must
 * run first, because process reads the lateinit data it sets. If the request fails, the exception
 * is logged, the context is failed and false is returned.
 */
package jetbrains.youtrack.integration.teamcity.impl

import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.integration.service.vcsCommonService
import jetbrains.youtrack.integration.teamcity.dto.TeamcityBuildDTO

class TeamcityPullBuildsAction(private val teamcityBuildsService: TeamcityBuildsService) : TeamcityPullAction {
    private data class GetBuildsData(
            val since: Long,
            val buildTaxidermy: Boolean,
            val lastBuildId: Long,
            val processRedBuilds: Boolean,
            val lastBuildDateUnknown: Boolean,
            val defaultBranchOnly: Boolean,
            val teamcityBuildTypeId: String
    )
    private lateinit var data: GetBuildsData
    private val builds = arrayListOf<TeamcityBuildDTO>()

    override fun tryPrepare(context: TeamcityPipelineContext): Boolean {
        val processor = context.processor
        transactional {
            // When no assembly time is recorded (zero or negative), the request starts one id
            // lower so the last known build comes back too. For example, lastBuildId 100 with
            // assembled 0 gives since 99.
            val lastBuildId = if (processor.teamcityLastBuildAssembled <= 0) processor.teamcityLastBuildId - 1 else processor.teamcityLastBuildId
            data = GetBuildsData(
                    lastBuildId, processor.buildTaxidermy,
                    processor.teamcityLastBuildId, processor.defaultBranchActions.processRedBuilds || processor.featureBranchActions?.processRedBuilds == true,
                    processor.teamcityLastBuildAssembled == 0L,
                    processor.featureBranchActions == null, processor.teamcityBuildTypeId)
            processor.logInfo("Requesting builds. Params: buildTypeId=${data.teamcityBuildTypeId},sinceBuildId=${data.since},successfulOnly=${!data.processRedBuilds},defaultBranchOnly=${data.defaultBranchOnly}")
        }
        try {
            // The filter threshold drops by one only when the assembled time is exactly 0. Build
            // 100 then passes the filter, and the removeAt(0) below takes it out.
            val lastBuildId = if (data.lastBuildDateUnknown) data.lastBuildId - 1 else data.lastBuildId
            context.restClient.getBuildsSince(
                    data.teamcityBuildTypeId,
                    data.since,
                    !data.processRedBuilds,
                    data.defaultBranchOnly)
                    ?.filter {
                        b -> b.id > lastBuildId
                    }
                    ?.reversed()
                    ?.map {
                        b -> TeamcityBuildDTO(b, processor)
                    }
                    ?.let {
                        builds.addAll(it)
                    }
            if (data.lastBuildDateUnknown && builds.isNotEmpty()) {
                transactional {
                    val lastBuild = builds.removeAt(0)
                    // A missing start time stores -1. That makes the next run's
                    // lastBuildDateUnknown false, but its request still starts one id lower.
                    processor.teamcityLastBuildAssembled = lastBuild.start ?: -1
                }
            }
            return true
        } catch (e: Exception) {
            transactional {
                vcsCommonService.logException(processor, e, "Exception while processing builds", true, true)
            }
            context.fail()
            return false
        }
    }

    override fun process(context: TeamcityPipelineContext) {
        // Taxidermy mode is switched off on the first run that returns no builds.
        if (builds.isEmpty() && data.buildTaxidermy) {
            transactional {
                context.processor.logInfo("Switching off builds taxidermy mode")
                context.processor.buildTaxidermy = false
            }
        }
        builds.forEach { build ->
            transactional {
                teamcityBuildsService.processBuild(build, context.processor)
            }
        }
    }
}
