// Stand-in for the host tracker's REST layer: which REST class shows a stored type.
package jetbrains.youtrack.gaprest.db.mapping

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import kotlinx.dnq.XdNaturalEntityType

class SimpleTypeMapping<T : DatabaseEntity>(xdType: XdNaturalEntityType<*>, private val type: Class<T>) {
    fun wrap(entity: Entity): T = jetbrains.youtrack.gaprest.db.wrap(type, entity)
}
