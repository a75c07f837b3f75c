// Stand-in for the host tracker's VCS integration: a change attached to an issue.
package jetbrains.youtrack.integration.persistence.vcs

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.integration.persistence.XdVcsChangeProcessor
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdIntProp
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLongProp
import kotlinx.dnq.xdStringProp

class XdVcsChange(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdVcsChange>("VcsChange", LegacyStoreContainer)

    var issue by xdLink0_1(XdIssue)
    var processor by xdLink0_1(XdVcsChangeProcessor)
    var changeId by xdLongProp()
    var version by xdStringProp()
    var date by xdLongProp()
    var files by xdIntProp()
    var comment by xdStringProp()
    var user by xdLink0_1(XdUser)
    var userName by xdStringProp()
    var noUserReason by xdStringProp()

    fun setId(id: Long) {
        changeId = id
    }
}
