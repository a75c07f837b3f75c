/*
 * Persists a branch action that links to exactly one TeamCity change processor and is stored under
 * the entity type name ActionGroup; deleting that processor also deletes this action.
 */
package jetbrains.youtrack.integration.teamcity.persistence

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.integration.persistence.ci.XdAbstractBranchAction
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.xdLink1

class XdTeamcityBranchAction(entity: Entity) : XdAbstractBranchAction(entity) {

    companion object : XdNaturalEntityType<XdTeamcityBranchAction>("ActionGroup", LegacyStoreContainer)

    var buildProcessor: XdTeamcityChangeProcessor by xdLink1(XdTeamcityChangeProcessor, onDelete = OnDeletePolicy.CASCADE)
}
