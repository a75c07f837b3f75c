// Stand-in for the host tracker's REST layer: entities without a store, and values a request may leave out.
package jetbrains.youtrack.gaprest.util

import jetbrains.gap.resource.Entity
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.util.find
import kotlin.reflect.KProperty1

open class SingletonEntity : Entity()

/** The value the request gave, else the stored one, so that a saved secret need not be sent again. */
fun <T : DatabaseEntity, V> T.getFromPojoOrFind(property: KProperty1<T, V>, secret: Boolean): V? =
    if (provides(property)) property.get(this) else find()?.let { property.get(it) }
