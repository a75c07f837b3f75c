// Stand-in for the host tracker's REST layer: a resource over all stored entities of one type.
package jetbrains.youtrack.gaprest.db.resource

import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.SequenceGetter
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.mapping.SimpleTypeMapping

abstract class XodusRootEntitySequenceResource(storeProvider: Any, val typeMapping: SimpleTypeMapping<*>) : SequenceGetter<DatabaseEntity> {
    open fun assertAccess() {}

    open fun assertUpdateAccess() {}

    /** The host's GET: checks read access, then lists. */
    fun get(): List<DatabaseEntity> {
        assertAccess()
        return all.toList()
    }

    /** The host's POST to one entity: checks update access, then writes what the request gives. */
    fun update(id: String, that: Entity) {
        assertUpdateAccess()
        transactional { all.first { it.id == id }.updateFrom(that) }
    }
}
