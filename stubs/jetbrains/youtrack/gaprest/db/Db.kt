// Stand-in for the host tracker's REST layer: REST entities over stored ones.
package jetbrains.youtrack.gaprest.db

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.Store
import kotlinx.dnq.XdEntity

open class DatabaseEntity : jetbrains.gap.resource.Entity() {
    lateinit var entity: Entity

    override var id: String? = null
        get() = if (::entity.isInitialized) entity.toIdString() else field

    override fun stored(name: String) = if (::entity.isInitialized) entity.getProperty(name) else null

    override fun store(name: String, value: Any?) {
        if (::entity.isInitialized) entity.setProperty(name, value)
    }

    /** Writes each value that [that] gives to the stored entity. */
    override fun updateFrom(that: jetbrains.gap.resource.Entity) {
        that.given.forEach { (name, value) -> store(name, value) }
    }
}

fun <T : DatabaseEntity> wrap(type: Class<T>, entity: Entity): T = type.getDeclaredConstructor().newInstance().also { it.entity = entity }

fun <T : DatabaseEntity, X : XdEntity> find(store: Store, type: Class<T>, id: String): T? = store.byId(id)?.let { wrap(type, it) }
