/*
 * Copies the display names of a TeamCity project and build configuration onto the processor in two
 * steps. tryPrepare reads the stored ids and sets a progress message in one transaction, then
 * queries the REST client outside it and holds the names in lateinit fields. process writes those
 * names back in a separate transaction, so it must run only after tryPrepare returned true,
 * because otherwise the fields are unset and reading them throws.
 */
package jetbrains.youtrack.integration.teamcity.impl

import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.integration.service.setProgressMessage
import jetbrains.youtrack.integration.service.vcsCommonService
import jetbrains.youtrack.integration.teamcity.client.Project

/**
 * Fetches TeamCity project and build type names and stores them on the processor.
 */
internal class TeamcitySyncProjectAction : TeamcityPullAction {

    private lateinit var projectName: String
    private lateinit var buildTypeName: String

    override fun tryPrepare(context: TeamcityPipelineContext): Boolean {
        val (projectId, buildTypeId) = transactional {
            context.processor.setProgressMessage(localizer.localizedMsg("TeamcityBuildConfMapping.Sync_project_and_build_type_names"))
            Pair(context.processor.teamcityProjectId, context.processor.teamcityBuildTypeId)
        }

        // If either REST call fails, neither name is kept: the exception is logged with a
        // notification and false is returned, so the stored names stay as they were.
        return try {
            this.projectName = getProjectName(context, projectId)
            this.buildTypeName = getBuildTypeName(context, buildTypeId)
            true
        } catch (e: Exception) {
            transactional {
                vcsCommonService.logException(context.processor, e, "Failed to synchronize names", failSilently = false, isNotify = true)
            }
            false
        }
    }

    override fun process(context: TeamcityPipelineContext) {
        transactional {
            context.processor.teamcityProjectName = projectName
            context.processor.teamcityBuildTypeName = buildTypeName
        }
    }

    private fun getProjectName(context: TeamcityPipelineContext, projectId: String): String {
        return getFullName(context.restClient.getProject(projectId))
    }

    private fun getBuildTypeName(context: TeamcityPipelineContext, buildTypeId: String): String {
        return context.restClient.getBuildType(buildTypeId).name
    }

    // Builds "Parent > Child > Project" by prepending the names of all ancestors.
    private fun getFullName(project: Project): String {
        var fullName = project.name
        var parent = project.parentProject
        // For a project Core under Backend under Root, the loop gives Root > Backend > Core.
        while (parent != null) {
            fullName = parent.name + " > " + fullName
            parent = parent.parentProject
        }
        return fullName
    }
}
