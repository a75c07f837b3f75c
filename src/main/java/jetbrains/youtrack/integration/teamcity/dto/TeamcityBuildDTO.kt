/*
 * Converts a TeamCity client build into the common build form by copying its id, number, branches,
 * start date, status and build type. It also gathers related issues from two sources: ids
 * extracted from each change comment, and the issues TeamCity itself lists as related. Both lists
 * are written into a text report, which is logged through the processor.
 */
package jetbrains.youtrack.integration.teamcity.dto

import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.integration.service.toDatetime
import jetbrains.youtrack.integration.service.ci.BuildStatus
import jetbrains.youtrack.integration.service.ci.BuildType
import jetbrains.youtrack.integration.service.ci.CommonBuildDTO
import jetbrains.youtrack.integration.teamcity.client.Build
import jetbrains.youtrack.integration.teamcity.persistence.XdTeamcityChangeProcessor

class TeamcityBuildDTO(build: Build, val processor: XdTeamcityChangeProcessor) : CommonBuildDTO() {

    init {
        id = build.id
        number = build.number
        defaultBranch = build.defaultBranch
        branch = build.branchName
        start = build.startDate?.toDatetime()
        // The comparison ignores case, so "SUCCESS" maps to SUCCESSFUL, while any other value maps
        // to FAILED, including "UNKNOWN" or a null status.
        status = if ("success".equals(build.status, true)) {
            BuildStatus.SUCCESSFUL
        } else
            BuildStatus.FAILED

        val report = StringBuilder().apply {
            appendLine("dumping issues mentions for build ${build.id} - ${build.number}")
        }

        // If the build has no changes list, this yields an empty set. Each change adds a report
        // line, even when its comment mentions no issues.
        val issueFromChanges = build.changes?.changes?.flatMap { change ->
            val issues = extractIssuesIds(change.comment)
            report.appendLine("${change.displayVersion} -> ${issues.joinToString()}")
            issues
        }?.toSet() ?: setOf()

        val tcRelatedIssues = build.relatedIssues?.issueUsage?.mapNotNull { it.issue?.id }?.toSet()
                ?: setOf()
        report.append("teamcity related issues -> ${tcRelatedIssues.joinToString()}")

        // This is a set union, so an issue found both in a comment and in TeamCity's list is kept
        // only once.
        relatedIssues = issueFromChanges + tcRelatedIssues


        transactional { processor.logInfo(report.toString()) }

        type = BuildType(build.buildType.id, build.buildType.name)
    }
}
