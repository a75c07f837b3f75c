/*
 * A Spring component that serves TeamCity change processors for projects under the path
 * "teamcityChangesProcessors". It reuses the generic project change-processor resource and
 * supplies only the query over all XdTeamcityChangeProcessor entities.
 */
package jetbrains.youtrack.integration.teamcity.gap

import jetbrains.charisma.persistent.Project
import jetbrains.charisma.plugin.PluginResource
import jetbrains.youtrack.integration.gap.ProjectChangesProcessorsResource
import jetbrains.youtrack.integration.persistence.XdVcsChangeProcessor
import jetbrains.youtrack.integration.teamcity.persistence.XdTeamcityChangeProcessor

import kotlinx.dnq.query.XdQuery

import org.springframework.stereotype.Component

@Component
class ProjectTeamcityChangesProcessorsResource : ProjectChangesProcessorsResource(), PluginResource<Project> {

    override val path: String = "teamcityChangesProcessors"

    override fun getChangesProcessors(): XdQuery<XdVcsChangeProcessor> = XdTeamcityChangeProcessor.all()
}
