// Stand-in for the host tracker's REST entities: delegated properties, read from the request's values first.
package jetbrains.gap.resource.metadata

import jetbrains.gap.resource.Entity
import kotlin.properties.PropertyDelegateProvider
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class PropertyDelegate<T, V> : ReadWriteProperty<T, V>

abstract class DelegateProvider<T : Entity> : Entity()

@Suppress("UNCHECKED_CAST")
private class Given<T : Entity, V>(owner: T, property: KProperty<*>, private val backing: ReadWriteProperty<T, V>?) : ReadWriteProperty<T, V> {
    init {
        owner.delegated += property.name
    }

    override fun getValue(thisRef: T, property: KProperty<*>): V = when {
        property.name in thisRef.given -> thisRef.given[property.name] as V
        backing != null -> backing.getValue(thisRef, property)
        else -> thisRef.stored(property.name) as V
    }

    override fun setValue(thisRef: T, property: KProperty<*>, value: V) {
        thisRef.given[property.name] = value
        if (backing != null) backing.setValue(thisRef, property, value) else thisRef.store(property.name, value)
    }
}

fun <T : Entity, V> delegate(factory: () -> PropertyDelegate<T, V>) =
    PropertyDelegateProvider<T, ReadWriteProperty<T, V>> { owner, property -> Given(owner, property, factory()) }

fun <V> delegate() = PropertyDelegateProvider<Entity, ReadWriteProperty<Entity, V>> { owner, property -> Given(owner, property, null) }

fun string() = delegate<String?>()
