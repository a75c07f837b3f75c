// Stand-in for the maker's database library (kotlinx.dnq): typed wrappers over the stored entities,
// one wrapper per entity, and the property and link delegates that keep their values.
package kotlinx.dnq

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.Store
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdQuery
import java.lang.reflect.ParameterizedType
import kotlin.properties.PropertyDelegateProvider
import kotlin.properties.ReadOnlyProperty
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class XdEntity(val entity: Entity) {
    open fun beforeFlush() {}
}

abstract class XdEnumEntity(entity: Entity) : XdEntity(entity)

open class XdNaturalEntityType<T : XdEntity>(val entityType: String, storeContainer: Any) {
    @Suppress("UNCHECKED_CAST")
    private val xdClass get() = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<T>

    internal fun wrap(entity: Entity): T =
        xdClass.getConstructor(Entity::class.java).newInstance(entity).also { entity.xd = it }

    /**
     * This stub creates the entity even with no transaction open, unlike kotlinx.dnq, whose new
     * throws outside a transaction.
     */
    open fun new(init: T.() -> Unit = {}): T = wrap(Store.newEntity(entityType)).apply(init)

    /**
     * This stub copies the entities into a list at call time, unlike kotlinx.dnq, whose all()
     * gives a lazy query read when iterated.
     */
    fun all(): XdQuery<T> = XdQuery(Store.queryGetAll(entityType).map { it.toXd<T>() })
}

open class XdEnumEntityType<T : XdEnumEntity>(entityType: String, storeContainer: Any) :
    XdNaturalEntityType<T>(entityType, storeContainer) {

    fun enumField(init: T.() -> Unit) = PropertyDelegateProvider<Any?, ReadOnlyProperty<Any?, T>> { _, property ->
        val value by lazy {
            wrap(Store.newEntity(entityType, stored = false).apply { values["name"] = property.name }).apply(init)
        }
        ReadOnlyProperty { _, _ -> value }
    }
}

@Suppress("UNCHECKED_CAST")
fun <T : XdEntity> Entity.toXd(): T = xd as T

@Suppress("UNCHECKED_CAST")
private fun <V> prop(default: V) = object : ReadWriteProperty<XdEntity, V> {
    override fun getValue(thisRef: XdEntity, property: KProperty<*>) = (thisRef.entity.getProperty(property.name) ?: default) as V

    override fun setValue(thisRef: XdEntity, property: KProperty<*>, value: V) = thisRef.entity.setProperty(property.name, value)
}

fun xdBooleanProp() = prop(false)
fun xdIntProp() = prop(0)
fun xdLongProp() = prop(0L)
fun xdStringProp() = prop<String?>(null)
fun xdRequiredStringProp() = prop("")

fun <T : XdEntity> xdLink0_1(type: XdNaturalEntityType<T>, onDelete: OnDeletePolicy? = null) = object : ReadWriteProperty<XdEntity, T?> {
    override fun getValue(thisRef: XdEntity, property: KProperty<*>) = thisRef.entity.getLink(property.name)?.toXd<T>()

    override fun setValue(thisRef: XdEntity, property: KProperty<*>, value: T?) = thisRef.entity.setProperty(property.name, value?.entity)
}

@Suppress("UNCHECKED_CAST")
fun <T : XdEntity> xdLink1(type: XdNaturalEntityType<T>, onDelete: OnDeletePolicy? = null) =
    xdLink0_1(type, onDelete) as ReadWriteProperty<XdEntity, T>
