// Stand-in for the host tracker's REST layer: a project's change processors.
package jetbrains.youtrack.integration.gap

import jetbrains.charisma.persistent.Project
import jetbrains.youtrack.integration.persistence.XdVcsChangeProcessor
import kotlinx.dnq.query.XdQuery

abstract class ProjectChangesProcessorsResource {
    abstract fun getChangesProcessors(): XdQuery<XdVcsChangeProcessor>

    /** The host's listing under a project: the processors of that project. */
    fun list(project: Project): List<XdVcsChangeProcessor> = getChangesProcessors().filter { it.project == project.xdEntity }
}
