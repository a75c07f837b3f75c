// Stand-in for the host tracker's REST view of a processor's branch action.
package jetbrains.youtrack.integration.gap.ci

import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.integration.persistence.ci.XdAbstractBranchAction

open class AbstractBranchAction : DatabaseEntity() {
    open val xdEntity: XdAbstractBranchAction by entityDelegate()
}
