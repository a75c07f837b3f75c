// Stand-in for the host tracker's CI integration: a build processor and what it does with a build.
package jetbrains.youtrack.integration.persistence.ci

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.XdEntity
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdStringProp

interface BuildProcessor

abstract class XdAbstractBranchAction(entity: Entity) : XdEntity(entity) {
    var query by xdStringProp()
    var relatedIssuesQueryFilter by xdStringProp()
    var processMatchingIssues by xdBooleanProp()
    var processRelatedIssues by xdBooleanProp()
    var processRedBuilds by xdBooleanProp()
    var command by xdStringProp()

    /** The stand-in has no query language to check the query and command against the project. */
    fun assertMatchesProject(project: XdProject) {}
}
