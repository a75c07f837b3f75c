// Stand-in for the host tracker's REST entities: the values a request gave, or those of the stored entity.
package jetbrains.gap.resource

import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KProperty1

open class Entity {
    open val id: String? get() = null

    /** The values set on this entity through its delegated properties, as a request gives them. */
    val given = HashMap<String, Any?>()
    internal val delegated = HashSet<String>()

    /** A delegated property is given when it was set; any other when it reads as a value. */
    @Suppress("UNCHECKED_CAST")
    fun provides(property: KProperty1<out Entity, *>): Boolean = property.name in given ||
        property.name !in delegated && runCatching { (property as KProperty1<Entity, *>).get(this) }.getOrNull() != null

    open fun updateFrom(that: Entity) {}

    internal open fun stored(name: String): Any? = null
    internal open fun store(name: String, value: Any?) {}
}

interface Resource<T : Entity>

/** Copies the value of [property] that [that] provides. */
@Suppress("UNCHECKED_CAST")
fun <T : Entity, V> T.apply(that: Entity, property: KMutableProperty1<T, V>) {
    if (that.provides(property)) property.set(this, property.get(that as T))
}
