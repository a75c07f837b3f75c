/*
 * Adapts a TeamCity change processor to the build-server mapping interface. Each getter reads the
 * processor's server URL, project, default-branch command or TeamCity project name at call time
 * rather than copying it.
 */
package jetbrains.youtrack.integration.teamcity.dto

import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.integration.service.ci.BuildServerMappingDTO
import jetbrains.youtrack.integration.teamcity.persistence.XdTeamcityChangeProcessor

class TeamcityMappingDTO(private val processor: XdTeamcityChangeProcessor) : BuildServerMappingDTO {

    override fun getServerUrl(): String = processor.server.url
    override fun getProject(): XdProject = processor.project
    override fun getCommand(): String? = processor.defaultBranchActions.command
    override fun getIntegrationName(): String? = processor.teamcityProjectName
}
