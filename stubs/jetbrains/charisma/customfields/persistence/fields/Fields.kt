// Stand-in for the host tracker: an issue's field values, among them a build.
package jetbrains.charisma.customfields.persistence.fields

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.integration.persistence.XdVcsServer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdStringProp

open class XdField(entity: Entity) : XdEntity(entity)

class XdBuild(entity: Entity) : XdField(entity) {
    companion object : XdNaturalEntityType<XdBuild>("Build", LegacyStoreContainer)

    var issue by xdLink0_1(XdIssue)
    var name by xdStringProp()
    var server by xdLink0_1(XdVcsServer)
    var buildId by xdStringProp()
    var buildTypeId by xdStringProp()
    var buildTypeName by xdStringProp()
    var branch by xdStringProp()
}
